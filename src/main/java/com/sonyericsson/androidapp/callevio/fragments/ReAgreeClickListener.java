package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;

/**
 * Agree button of the re-agreement dialog: hands the acceptance to the fragment change listener,
 * which records it and dismisses the dialog.
 */
public final class ReAgreeClickListener implements View.OnClickListener {
    public final ReAgreementFragment fragment;

    public ReAgreeClickListener(ReAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentHelper.FragmentChangeListener listener = fragment.fragmentChangeListener;
        // With no change listener attached, the click does nothing, so neither the acceptance nor
        // the dismissal happens.
        if (listener != null) {
            listener.onInboxOpened();
        }
    }
}
