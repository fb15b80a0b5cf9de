package com.symetix.main.navitech.util_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;

import com.joanzapata.iconify.IconDrawable;
import com.symetix.main.navitech.R;

/**
 * CheckBox whose button is an icon drawable named by fa_icon, with one colour when checked and
 * another otherwise.
 */
public class IconCheckbox extends CheckBox {

    public IconCheckbox(Context context) {
        this(context, null);
    }

    public IconCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("IconCheckbox", "IconCheckbox1");

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconCheckbox);
        String icon_name = null;
        // An attribute absent from the XML leaves its value as it is here: a colour stays 0 and
        // the icon name stays null. A box made in code has no attribute set at all.
        int unchecked_color = 0, checked_color = 0;
        final int attrCount = attrs == null ? 0 : attrs.getAttributeCount();
        for (int i = 0 ; i < attrCount ; ++i) {
            final String name = attrs.getAttributeName(i);
            switch (name){
                case "fa_icon":
                    icon_name = attrs.getAttributeValue(i);
                    break;
                case "unchecked_color":
                    unchecked_color = array.getColor(R.styleable.IconCheckbox_unchecked_color, 0);
                    break;
                case "checked_color":
                    checked_color = array.getColor(R.styleable.IconCheckbox_checked_color, 0);
                    break;
            }
        }
        array.recycle();
        Log.d("IconCheckbox", "IconCheckbox2");
        // Without an icon name the box keeps CheckBox's own button.
        if (icon_name == null)
            return;

        // A StateListDrawable uses the first state that matches. A checked box is also enabled, so
        // the checked entry must stay first.
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_checked},
                new IconDrawable(getContext(), icon_name).color(checked_color).sizePx((int) getTextSize()));
        states.addState(new int[] { android.R.attr.state_enabled },
                new IconDrawable(getContext(), icon_name).color(unchecked_color).sizePx((int) getTextSize()));
        setButtonDrawable(states);
    }
}
