package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;

/**
 * Disagree button of the re-agreement dialog: hands the refusal to the fragment change listener,
 * which closes the app's task.
 */
public final class ReDisAgreeClickListener implements View.OnClickListener {
    public final ReAgreementFragment fragment;

    public ReDisAgreeClickListener(ReAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentHelper.FragmentChangeListener listener = fragment.fragmentChangeListener;
        if (listener != null) {
            listener.onPermissionDialogClosed();
        }
    }
}
