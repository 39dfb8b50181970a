/*
 * Shows one blocking network-error alert at a time, guarded by the activity's consentShown flag.
 * The first call sets the flag and shows the dialog. Later calls return false until the OK
 * button's WebViewInboxDialogListener action 1 clears the flag.
 */
package app.callevio.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.WindowManager;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

public final class WebViewNetworkErrorHandler implements CustomWebView.NetworkErrListener {

    /**
     * WebViewActivity instance managed by this listener.
     */
    public final WebViewActivity activity;

    /**
     * Constructor.
     *
     * @param webViewActivity WebViewActivity to attach
     */
    public WebViewNetworkErrorHandler(final WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public boolean onNetworkError() {
        boolean returnTrue = true;
        if (!this.activity.consentShown) {
            this.activity.consentShown = true;
            // The action-1 listener is created once and kept on the activity, so every later
            // dialog reuses it.
            if (this.activity.networkErrorListener == null) {
                this.activity.networkErrorListener = new WebViewInboxDialogListener(activity, 1);
            }
            WebViewInboxDialogListener dialogListener = this.activity.networkErrorListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Disabling cancel and outside touches leaves OK as the only way out, and OK is what
            // resets consentShown.
            builder.setCancelable(false);
            builder.setTitle(R.string.webview_network_error_title);
            builder.setMessage(R.string.webview_network_error_message);
            builder.setPositiveButton(R.string.button_ok, dialogListener);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // If show throws, the exception is swallowed and consentShown stays set, so later
            // errors still return false.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException ex) {
                // The window is gone; the dialog cannot be shown
            } catch (RuntimeException ex) {
                // The dialog cannot be shown
            }
            // The error screen is tracked even when the dialog could not be shown.
            TrackingWrapper.trackScreen("\u901a\u4fe1\u30a8\u30e9\u30fc", true);
        } else {
            returnTrue = false;
        }
        return returnTrue;
    }
}
