/*
 * Builds a custom dialog from the transparent_dialog layout instead of the platform's title and
 * button bar. The constructor finds and caches the icon, title and content views. setView,
 * setIcon, setTitle and setButton then fill them in, each making its part visible. Button clicks
 * reach an OnButtonClickListener by their which constant, and nothing here dismisses the dialog,
 * so the listener must call dismiss itself when the dialog should close.
 */
package com.symetix.main.navitech.activities.readerutils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.main.navitech.R;

/**
 * A dialog on a transparent window with its own title row (icon and title), a content view and up
 * to three buttons; a button shows once it is set and its click goes to the given listener.
 */
public class TransparentDialog extends Dialog {
    /**
     * These mirror DialogInterface's values, so code written against AlertDialog's button
     * constants works here.
     */
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

    private ImageView icon;
    private TextView title;
    private FrameLayout content;

    public TransparentDialog(Context context) {
        super(context);
        // Must come before setContentView, which locks the window features; it also removes the
        // platform title so only the layout's title row shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.transparent_dialog);
        // Only the window background is made transparent; what shows is whatever the layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        icon = (ImageView) findViewById(R.id.transparent_dialog_icon);
        title = (TextView) findViewById(R.id.transparent_dialog_title);
        content = (FrameLayout) findViewById(R.id.transparent_dialog_content);
    }

    /**
     * Replaces any previous content. A view that already has a parent makes addView throw.
     */
    public void setView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * which must be one of the three BUTTON_ constants, since getButton returns null for any other
     * value and setText would then fail. Setting the same button again replaces its text and
     * listener.
     */
    public void setButton(final int which, String text, final OnButtonClickListener listener) {
        Button button = getButton(which);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured which picks the callback, so one listener can serve all three
                // buttons.
                switch (which) {
                    case BUTTON_POSITIVE:
                        listener.onPositiveButtonClicked();
                        break;
                    case BUTTON_NEGATIVE:
                        listener.onNegativeButtonClicked();
                        break;
                    case BUTTON_NEUTRAL:
                        listener.onNeutralButtonClicked();
                        break;
                }
            }
        });
    }

    /**
     * Looks the button up on each call rather than caching it.
     */
    public Button getButton(int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                return (Button) findViewById(R.id.transparent_dialog_positive);
            case BUTTON_NEGATIVE:
                return (Button) findViewById(R.id.transparent_dialog_negative);
            case BUTTON_NEUTRAL:
                return (Button) findViewById(R.id.transparent_dialog_neutral);
        }
        return null;
    }

    /**
     * All three callbacks must be implemented even when only one button is shown; unused ones can
     * stay empty.
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
        void onNeutralButtonClicked();
    }
}
