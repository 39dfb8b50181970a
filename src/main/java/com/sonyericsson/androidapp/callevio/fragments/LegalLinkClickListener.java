package com.sonyericsson.androidapp.callevio.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sonyericsson.androidapp.callevio.helper.MovementMethod;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

/**
 * Link taps in the agreement screen and the re-agreement and privacy policy dialogs: mode 1 opens the terms
 * of use, mode 2 the privacy policy.
 */
public final class LegalLinkClickListener implements MovementMethod.ClickEvent {
    public final Fragment fragment;
    public final int mode;

    /**
     * mode is fixed for each link when the listener is created.
     */
    public LegalLinkClickListener(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick() {
        Context context = fragment.getActivity();
        // A tap that arrives after the fragment has left its activity is dropped.
        if (context == null) {
            return;
        }
        // Any other mode does nothing.
        switch (mode) {
            case 1:
                AppUtil.openUri(context, URIUtil.getTermsUri(context));
                break;
            case 2:
                AppUtil.openUri(context, URIUtil.getPrivacyUri(context));
                break;
        }
    }
}
