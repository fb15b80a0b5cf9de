// Stand-in for the native OpenGL ES map renderer (its JNI library is not rebuilt): a plain View that
// draws each destination of the floor MapManager shows as a solid box in a grid, the chosen one in
// another colour, and reports the touched box's destination to MapManager.
package com.symetix.neoapplib.controls.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symetix.neoapplib.data.MapManager;

import java.util.ArrayList;
import java.util.List;

public class GL2JNIView extends View {
    private static final int BOX_COLOR = 0xFF78909C;
    private static final int CHOSEN_COLOR = 0xFFFF7043;

    private final Paint paint = new Paint();
    private List<Integer> dests = new ArrayList<>();
    private int chosen = -1;

    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by MapManager on the UI thread: the destinations of the floor shown. */
    public void showDestinations(List<Integer> dests, int chosen) {
        this.dests = dests;
        this.chosen = chosen;
        invalidate();
    }

    public View.OnTouchListener getTouchListender() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < dests.size(); i++) {
                        if (box(i).contains(event.getX(), event.getY()))
                            MapManager.touchDest(dests.get(i));
                    }
                }
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MapManager.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        MapManager.detachView(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < dests.size(); i++) {
            paint.setColor(dests.get(i) == chosen ? CHOSEN_COLOR : BOX_COLOR);
            canvas.drawRect(box(i), paint);
        }
    }

    /** Box i of a grid of about as many columns as rows, with a margin around each box. */
    private RectF box(int i) {
        int cols = (int) Math.ceil(Math.sqrt(dests.size()));
        int rows = (dests.size() + cols - 1) / cols;
        float w = getWidth() / (float) cols;
        float h = getHeight() / (float) rows;
        float margin = Math.min(w, h) / 10;
        float left = (i % cols) * w;
        float top = (i / cols) * h;
        return new RectF(left + margin, top + margin, left + w - margin, top + h - margin);
    }
}
