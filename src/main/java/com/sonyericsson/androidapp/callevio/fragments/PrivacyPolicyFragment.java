/*
 * Shows a non-cancelable dialog with terms and privacy texts, whose placeholders are replaced by
 * URIs from URIUtil, plus an OK button handled by DismissDialogClickListener. Each link's URL is
 * registered with MovementMethod together with a LegalLinkClickListener, using code 1 for terms
 * and 2 for privacy, and both texts use the shared MovementMethod instance. On API 33 and above a
 * back callback is registered as a popup callback and unregistered in onDestroy.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import app.callevio.listeners.BackCallbackRegistrar;
import app.callevio.listeners.DismissDialogClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.MovementMethod;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

public class PrivacyPolicyFragment extends DialogFragment {
    public AlertDialog dialog;
    public BackInvokedCallback backCallback;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Used only as the parent for layout params, because createView inflates without
        // attaching.
        ViewGroup root = activity.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = createView(activity.getLayoutInflater(), root);

        builder.setView(view);
        // Cancel is disabled on the builder and again on the created dialog, and outside taps are
        // ignored.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogKeyListener(2));
        builder.setPositiveButton(R.string.button_ok, new DismissDialogClickListener(1));
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The callback exists only on API 33 and above; below that, backCallback stays null
            // and onDestroy skips unregistering it.
            backCallback = new BackInvokedCallback(2);
            BackCallbackRegistrar.registerPopupCallback(dialog.getOnBackInvokedDispatcher(), backCallback);
        }

        return dialog;
    }

    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);

        TextView terms = rootView.findViewById(R.id.terms);
        String termsText = getString(R.string.terms_desc);
        String termsUrl = URIUtil.getTermsUri(getActivity()).toString();
        // The "android:terms" placeholder in the string resource is replaced by the terms URI. If
        // the string lacks the placeholder, the text is shown unchanged and no URL is inserted.
        terms.setText(AppUtil.toSpannable(termsText.replace("android:terms", termsUrl)));
        // The listener is registered under the same URL string that was inserted into the text.
        MovementMethod.registerClickEvent(termsUrl, new LegalLinkClickListener(this, 1));
        terms.setMovementMethod(MovementMethod.getInstance());
        // The terms text is made visible here, while the privacy text keeps the visibility set in
        // the layout.
        terms.setVisibility(View.VISIBLE);

        TextView privacy = rootView.findViewById(R.id.privacy);
        String privacyText = getString(R.string.privacy_desc);
        String privacyUrl = URIUtil.getPrivacyUri(getActivity()).toString();
        // Same steps as for terms, using the "android:privacy" placeholder and listener code 2.
        privacy.setText(AppUtil.toSpannable(privacyText.replace("android:privacy", privacyUrl)));
        MovementMethod.registerClickEvent(privacyUrl, new LegalLinkClickListener(this, 2));
        privacy.setMovementMethod(MovementMethod.getInstance());

        return rootView;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        // In dialog mode onCreateDialog() has already built the content view, so none is returned here.
        if (getShowsDialog()) {
            result = null;
        } else {
            result = createView(inflater, container);
        }
        return result;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        // The back callback registered in onCreateDialog() is removed here, on API 33 and above.
        if (dialog != null && backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();
    }
}
