package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;
import com.sonyericsson.androidapp.callevio.util.AppUtil;

/**
 * Disagree button of the re-agreement dialog: clears the agreement, as a decline on the agreement
 * screen does, and hands the refusal to the fragment change listener, which closes the app's task.
 */
public final class ReDisAgreeClickListener implements View.OnClickListener {
    public final ReAgreementFragment fragment;

    public ReDisAgreeClickListener(ReAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentHelper.FragmentChangeListener listener = fragment.fragmentChangeListener;
        // The agreement is cleared only when a change listener is attached, and before the
        // listener runs. requireActivity() throws if the fragment is no longer attached.
        if (listener != null) {
            AppUtil.clearAgreementState(fragment.requireActivity());
            listener.onPermissionDialogClosed();
        }
    }
}
