package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;
import android.widget.CompoundButton;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.widget.SwitchBar;

/**
 * Xperia ID switch of the settings screen: on, the Xperia ID summary is read again and shown; off,
 * the summary is hidden.
 */
public final class XperiaIdCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment settingsFragment;

    public XperiaIdCheckedListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning on reads the ID again and may show or hide the whole row. Turning off only hides
        // the summary line and leaves the toggle and description as they are.
        if (isChecked) {
            settingsFragment.updateSummaryText();
            return;
        }
        View view = settingsFragment.getView();
        // Nothing happens when the view is gone or the switch has no summary view.
        if (view != null) {
            SwitchBar xperiaIdToggle = view.findViewById(R.id.xperia_id);
            if (xperiaIdToggle != null && xperiaIdToggle.summaryView != null) {
                xperiaIdToggle.summaryView.setVisibility(View.GONE);
            }
        }
    }
}
