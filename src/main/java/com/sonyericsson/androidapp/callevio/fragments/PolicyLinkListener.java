package com.sonyericsson.androidapp.callevio.fragments;

import android.content.Context;

import com.sonyericsson.androidapp.callevio.helper.MovementMethod;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

/**
 * Link taps in the privacy policy dialog: mode 1 opens the terms of use, mode 2 the privacy policy.
 */
public final class PolicyLinkListener implements MovementMethod.ClickEvent {
    public final PrivacyPolicyFragment fragment;
    public final int mode;

    public PolicyLinkListener(PrivacyPolicyFragment fragment, int mode) {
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
