package com.sonyericsson.androidapp.callevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.R;

/**
 * Clickable settings row showing its android:text as the title.
 */
public class ButtonLayout extends LinearLayout {
    public final TextView titleView;

    public ButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // attachToRoot is true, so the inflated children become direct children of this row.
        LayoutInflater.from(context).inflate(R.layout.button_layout, this, true);
        titleView = findViewById(R.id.button_layout_title);
        // Only android:text is requested, so index 0 is that attribute. The array is recycled
        // right after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }
}
