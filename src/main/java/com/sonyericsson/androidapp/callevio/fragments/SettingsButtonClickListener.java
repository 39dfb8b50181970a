package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sonyericsson.androidapp.callevio.util.AppUtil;

/**
 * Button of the settings screen that shows the Xperia ID dialog; the settings fragment keeps the
 * dialog fragment so it can dismiss it when its view goes.
 */
public final class SettingsButtonClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;

    public SettingsButtonClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = settingsFragment.getActivity();
        // A detached fragment has no activity to read the ID from, so the click is ignored.
        if (activity == null) {
            return;
        }
        // Only one Xperia ID dialog at a time.
        settingsFragment.dismissXperiaIdFragment();
        XperiaIdFragment xperiaIdFragment = new XperiaIdFragment();
        xperiaIdFragment.setXperiaId(AppUtil.getXperiaId(activity.getContentResolver(), activity));
        // The reference is stored before show() so that dismissXperiaIdFragment(), including the
        // call in onDestroyView(), can reach this dialog.
        settingsFragment.xperiaIdFragment = xperiaIdFragment;
        xperiaIdFragment.show(settingsFragment.getParentFragmentManager(), "xperia_id_tag");
    }
}
