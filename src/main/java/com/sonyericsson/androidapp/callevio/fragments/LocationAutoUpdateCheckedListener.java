package com.sonyericsson.androidapp.callevio.fragments;

import android.content.Context;
import android.widget.CompoundButton;

import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

/**
 * Location auto-update switch of the settings screen: keeps the chosen state in the app's
 * preferences.
 */
public final class LocationAutoUpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment settingsFragment;

    public LocationAutoUpdateCheckedListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = settingsFragment.getActivity();
        // A change made after the fragment has left its activity is not saved, so the switch and
        // the stored value can differ.
        if (context != null) {
            PreferencesUtil.setBooleanPreference(context, "PrefsLounge", "LocationAutoUpdate", isChecked);
        }
    }
}
