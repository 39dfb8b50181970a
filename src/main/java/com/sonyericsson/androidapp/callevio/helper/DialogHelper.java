package com.sonyericsson.androidapp.callevio.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import app.callevio.listeners.DialogClickHandler;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.util.AppUtil;

public final class DialogHelper
{
    public static void showVersionDialog(final WebViewActivity activity, final DialogHelperListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.appli_name);
        builder.setMessage(AppUtil.toSpannable(activity.getString(R.string.version) + " " + "7.28.00" + "<br>" + activity.getString(R.string.www_copyright)));
        builder.setPositiveButton(R.string.dlg_enter, new NoOpDialogListener());
        if (listener != null) {
            final DialogHelperCloseListener dialogHelperCloseListener = new DialogHelperCloseListener(listener);
            // One close listener object is registered for both dismiss and cancel, so the same
            // wrapper handles the dialog however it closes.
            builder.setOnDismissListener(dialogHelperCloseListener);
            builder.setOnCancelListener(dialogHelperCloseListener);
        }
        final Dialog dialog = builder.create();
        // Together with setCancelable(false) on the builder, this keeps the dialog up until its
        // button is pressed.
        dialog.setCanceledOnTouchOutside(false);
        if (listener != null) {
            // AlertDialog.Builder has no show listener setter, so this is attached to the built
            // Dialog after create().
            dialog.setOnShowListener(new MessageLinkOnShowListener(listener));
        }
        try {
            dialog.show();
        }
        catch (final WindowManager.BadTokenException ignored) {
        }
        catch (final RuntimeException ignored) {
        }
    }

    /**
     * Built the same way as showVersionDialog, but the message is only the notice string and the
     * button gets an EmptyDialogClickListener.
     */
    public static void showNoticeDialog(final WebViewActivity activity, final DialogHelperListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.notice);
        builder.setMessage(AppUtil.toSpannable(activity.getString(R.string.www_notice)));
        builder.setPositiveButton(R.string.dlg_enter, new EmptyDialogClickListener());
        if (listener != null) {
            final DialogHelperCloseListener dialogHelperCloseListener = new DialogHelperCloseListener(listener);
            builder.setOnDismissListener(dialogHelperCloseListener);
            builder.setOnCancelListener(dialogHelperCloseListener);
        }
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (listener != null) {
            dialog.setOnShowListener(new MessageLinkOnShowListener(listener));
        }
        try {
            dialog.show();
        }
        catch (final WindowManager.BadTokenException ignored) {
        }
        catch (final RuntimeException ignored) {
        }
    }

    public static void showOsSettingDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(R.string.os_setting_message);
        // The positive button is handled by DialogClickHandler, built with the activity and the
        // code 2. The negative button goes to the caller's listener; if that listener is null, the
        // button only closes the dialog.
        builder.setPositiveButton(R.string.os_setting_positive_text, new DialogClickHandler(activity, 2));
        builder.setNegativeButton(R.string.os_setting_negative_text, listener);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Repeats the builder's non-cancelable setting on the built dialog, so a back press does
        // not close it.
        dialog.setCancelable(false);
        try {
            dialog.show();
        }
        catch (final WindowManager.BadTokenException ignored) {
        }
        catch (final RuntimeException ignored) {
        }
        // Tracking runs after the try block with a fixed screen name, so the screen is recorded
        // even when show() failed.
        TrackingWrapper.trackScreen("OS\u8a2d\u5b9a\u753b\u9762\u8d77\u52d5\u30c0\u30a4\u30a2\u30ed\u30b0", false);
    }

    public interface DialogHelperListener
    {
    }
}
