package com.sonyericsson.androidapp.callevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.R;

/**
 * Settings row with a title (android:text), an optional summary line and a switch.
 */
public class SwitchBar extends LinearLayout {
    public final TextView titleView;
    public final TextView summaryView;
    public final CompoundButton switchView;

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.switch_bar, this, true);
        titleView = findViewById(R.id.switch_bar_title);
        // Callers check summaryView for null before using it.
        summaryView = findViewById(R.id.switch_bar_summary);
        switchView = findViewById(R.id.switch_bar_switch);
        // Only android:text is requested, so index 0 is that attribute. The array is recycled
        // right after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    /**
     * The listener is registered on the inner switch, not on the row, so the callback's buttonView
     * is the switch.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
