/*
 * Settings screen that wires the location auto-update switch, the xperia_id switch and a button to
 * their listeners. It shows or hides the xperia_id rows depending on whether an id can be read.
 * The summary text is rebuilt on every resume. When the view is torn down, an open dialog and any
 * open XperiaIdFragment dialog are dismissed.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.widget.ButtonLayout;
import com.sonyericsson.androidapp.callevio.widget.SwitchBar;

public class SettingsFragment extends Fragment {

    /**
     * dismissXperiaIdFragment() closes this fragment's dialog if it is showing and then clears the
     * reference.
     */
    public XperiaIdFragment xperiaIdFragment = null;
    /**
     * Null when no id is available; otherwise the formatted description, which also decides which
     * rows are visible.
     */
    public String summaryText = null;
    public AlertDialog dialog = null;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateSummaryText();
    }

    @Override
    public final void onDestroyView() {
        dismissXperiaIdFragment();
        // The reference is cleared only when the dialog was still showing; a dialog that was
        // already closed keeps its reference.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_screen_layout, container, false);
        ((SwitchBar) view.findViewById(R.id.location_autoupdate_togglebutton)).setOnCheckedChangeListener(new LocationAutoUpdateCheckedListener(this));
        ((SwitchBar) view.findViewById(R.id.xperia_id)).setOnCheckedChangeListener(new XperiaIdCheckedListener(this));
        ((ButtonLayout) view.findViewById(R.id.button1)).setOnClickListener(new SettingsButtonClickListener(this));
        return view;
    }

    public final void dismissXperiaIdFragment() {
        if (xperiaIdFragment != null) {
            if (xperiaIdFragment.getDialog() != null) {
                if (xperiaIdFragment.getDialog().isShowing()) {
                    xperiaIdFragment.getDialog().dismiss();
                }
            }
            xperiaIdFragment = null;
        }
    }

    public final void updateSummaryText() {
        // Returns early before onCreateView has produced a view or after it is gone, because every
        // later step looks up child views.
        if (getView() == null) {
            return;
        }
        String xperiaId = AppUtil.getXperiaId(getActivity().getContentResolver(), getActivity());
        // The string resource is a format pattern that takes the id as its argument; an empty or
        // null id gives null.
        summaryText = TextUtils.isEmpty(xperiaId) ? null : String.format(getString(R.string.setting_screen_xperia_id_description), xperiaId);

        SwitchBar xperiaId_toggle = getView().findViewById(R.id.xperia_id);
        View xperiaId_description = getView().findViewById(R.id.description);
        View xperiaId_summary_text = getView().findViewById(R.id.button_button2);

        // Without an id, the switch and summary rows are hidden and only the description stays
        // visible.
        if (summaryText == null) {
            xperiaId_toggle.setVisibility(View.GONE);
            xperiaId_description.setVisibility(View.VISIBLE);
            xperiaId_summary_text.setVisibility(View.GONE);
        } else {
            xperiaId_toggle.setVisibility(View.VISIBLE);
            xperiaId_description.setVisibility(View.VISIBLE);
            xperiaId_summary_text.setVisibility(View.VISIBLE);
            String text = summaryText;
            View summaryView = xperiaId_toggle.summaryView;
            // The SwitchBar may have no summary view; in that case only the row visibility
            // changes.
            if (summaryView != null) {
                summaryView.setVisibility(View.VISIBLE);
                xperiaId_toggle.summaryView.setText(text);
            }
        }
    }
}
