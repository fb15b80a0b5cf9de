/*
 * Draws the image content clipped to a centred circle whose diameter is the shorter side of the
 * view. onDraw first lets ImageView draw into an offscreen bitmap the size of the view. It then
 * keeps only the pixels that lie under a black circle mask, using DST_IN, and copies the result to
 * the real canvas. The mask is kept between draws and rebuilt only when the view size no longer
 * matches it.
 */
package com.symetix.main.navitech.util_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    private final int mMargin;
    private final Paint mPaint;
    private final RectF mRect;
    private BitmapShader mBitmapShader;

    private Bitmap cachedMask = null;
    private int roundSize = 0;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = 0;
        mRect = new RectF();
        mPaint = new Paint();
    }

    public RoundedImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("SPEAKERS", "ROUND SIZE CHANGED: " + w + " x " + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The background is cleared so that nothing fills the corners left outside the circle.
        setBackgroundResource(android.R.color.transparent);

        // createBitmap needs both sides above zero, so drawing depends on the view having been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bitmap);
        super.onDraw(cvs);

        if (cachedMask == null || cachedMask.getWidth() != getWidth() || cachedMask.getHeight() != getHeight()) {
            // For a 200 x 100 view the radius becomes 50, and the circle is centred at (100, 50).
            float radius = (float) getWidth() / 2;
            roundSize = getWidth();
            if(getHeight() < getWidth()){
                radius = (float) getHeight() / 2;
                roundSize = getHeight();
            }

            cachedMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCvs = new Canvas(cachedMask);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            maskCvs.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }

        Paint maskPaint = new Paint();
        // DST_IN keeps the drawn image only where the mask is opaque, so every pixel outside the
        // circle becomes transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cvs.drawBitmap(cachedMask, 0, 0, maskPaint);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
