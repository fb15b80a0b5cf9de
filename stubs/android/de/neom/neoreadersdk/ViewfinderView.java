// Stand-in for the NeoReader scanner SDK (not served by any registry): the camera preview that
// decodes codes. Here a plain dark View: no camera is opened (getCamera gives null), the live
// stream is always "ready" and decoding needs a valid licence, which the stand-in never grants.
// A decoded code reaches the listeners only through onCodeDecoded, which nothing in the app calls
// (a test plays the decoder with it).
package de.neom.neoreadersdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewfinderView extends View {
    /** startLivestream's answer when the stream runs. */
    public static final int READY = 0;

    private final List<ViewfinderListener> listeners = new ArrayList<ViewfinderListener>();
    private License license;
    private String focusMode;
    private boolean oneD, dm, qr, aztec, pdf417;
    private boolean livestream;
    private boolean decoding;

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
        livestream = false;
        decoding = false;
    }

    public void releaseCamera() {
        livestream = false;
    }

    public void setLicense(License license) throws InsufficientLicenseException {
        if (!license.isValid()) {
            throw new InsufficientLicenseException("- License not valid. -");
        }
        this.license = license;
    }

    /** No camera is opened by the stand-in. */
    public Camera getCamera() {
        return null;
    }

    public List<String> getFocusModes() {
        return Collections.emptyList();
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public void use1DEngine(boolean use) {
        oneD = use;
    }

    public void useDMEngine(boolean use) {
        dm = use;
    }

    public void useQREngine(boolean use) {
        qr = use;
    }

    public void useAztecEngine(boolean use) {
        aztec = use;
    }

    public void usePDF417Engine(boolean use) {
        pdf417 = use;
    }

    public void addViewfinderListener(ViewfinderListener listener) {
        listeners.add(listener);
    }

    public int startLivestream() {
        livestream = true;
        return READY;
    }

    public void startLivestreamDecoding(License license) throws InsufficientLicenseException {
        if (license == null || !license.isValid()) {
            throw new InsufficientLicenseException("- License not valid. -");
        }
        decoding = true;
    }

    public void stopLivestreamDecoding() {
        decoding = false;
    }

    public void autofocus() {
    }

    /** The whole view is the decoding area. */
    public Rect getDecodingRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /** Hands a decoded code to the listeners, as the decoder does on a hit. */
    public void onCodeDecoded(Code code) {
        for (ViewfinderListener listener : new ArrayList<ViewfinderListener>(listeners)) {
            listener.onLivestreamDecodingSucceeded(code);
        }
    }
}
