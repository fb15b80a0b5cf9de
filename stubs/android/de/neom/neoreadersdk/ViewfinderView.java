// Stand-in for the NeoReader scanner SDK (not served by any registry): the camera preview that
// decodes codes. Here a plain dark View: no camera is opened (getCamera gives null), the live
// stream is always "ready" and decoding needs a valid licence, which the stand-in never grants, so
// no code ever reaches the listeners.
package de.neom.neoreadersdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class ViewfinderView extends View {
    /** startLivestream's answer when the stream runs. */
    public static final int READY = 0;

    public ViewfinderView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void releaseCamera() {
    }

    public void setLicense(License license) throws InsufficientLicenseException {
        if (!license.isValid()) {
            throw new InsufficientLicenseException("- License not valid. -");
        }
    }

    /** No camera is opened by the stand-in. */
    public Camera getCamera() {
        return null;
    }

    public List<String> getFocusModes() {
        return Collections.emptyList();
    }

    public void setFocusMode(String focusMode) {
    }

    public void use1DEngine(boolean use) {
    }

    public void useDMEngine(boolean use) {
    }

    public void useQREngine(boolean use) {
    }

    public void useAztecEngine(boolean use) {
    }

    public void usePDF417Engine(boolean use) {
    }

    /** Decoding never starts, so the listener is never called. */
    public void addViewfinderListener(ViewfinderListener listener) {
    }

    public int startLivestream() {
        return READY;
    }

    public void startLivestreamDecoding(License license) throws InsufficientLicenseException {
        if (license == null || !license.isValid()) {
            throw new InsufficientLicenseException("- License not valid. -");
        }
    }

    public void stopLivestreamDecoding() {
    }

    public void autofocus() {
    }

    /** The whole view is the decoding area. */
    public Rect getDecodingRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }
}
