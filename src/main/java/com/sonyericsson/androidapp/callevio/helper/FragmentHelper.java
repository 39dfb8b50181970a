package com.sonyericsson.androidapp.callevio.helper;

import androidx.fragment.app.J_2;

import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.InboxFragment;
import com.sonyericsson.androidapp.callevio.fragments.NotificationPermissionReqFragment;
import com.sonyericsson.androidapp.callevio.fragments.PrivacyPolicyFragment;
import com.sonyericsson.androidapp.callevio.fragments.ReAgreementFragment;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;

/**
 * Switches between the web view, inbox and settings fragments by hiding and showing fragments
 * found by tag.
 */
public class FragmentHelper
{
    public InboxFragment inboxFragment;
    public InboxForwardListener settingsFragment;
    public ReAgreementFragment reAgreementFragment;
    public NotificationPermissionReqFragment notificationPermissionFragment;
    public PrivacyPolicyFragment privacyPolicyFragment;
    public FragmentChangeListener fragmentChangeListener;

    /**
     * True only when the inbox fragment exists and its k() check passes.
     */
    public static boolean isInboxShown(final J_2 fragmentManager) {
        final androidx.fragment.app.r fragment = fragmentManager.B("inbox_tag");
        return fragment != null && fragment.k();
    }

    /**
     * Returns false and leaves everything unchanged when the inbox is not present; otherwise it
     * notifies the listener before the transaction.
     */
    public final boolean switchInboxToWebView(final J_2 fragmentManager, final boolean strict, final boolean track) {
        final androidx.fragment.app.r fragment = fragmentManager.B("inbox_tag");
        if (fragment == null || !fragment.k()) {
            return false;
        }
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onInboxClosed();
        }
        try {
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.i(2130772018, 2130772021);
            transaction.h(fragment);
            // Assumes a fragment tagged webview_tag is already added.
            transaction.j(fragmentManager.B("webview_tag"));
            // The flag passed to d() is the inverse of strict.
            if (strict) {
                transaction.d(false);
            }
            else {
                transaction.d(true);
            }
        }
        catch (final IllegalStateException ex) {
            ex.getMessage();
        }
        if (track) {
            TrackingWrapper.trackScreen(TrackingWrapper.getWebViewName(), true);
        }
        return true;
    }

    /**
     * Unlike the inbox switch, the listener is told the settings closed even when no settings
     * fragment is found.
     */
    public final boolean switchSettingsToWebView(final J_2 fragmentManager, final boolean track) {
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onSettingsClosed();
        }
        final androidx.fragment.app.r fragment = fragmentManager.B("settings_tag");
        if (fragment == null || !fragment.k()) {
            return false;
        }
        try {
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.i(2130772018, 2130772021);
            // Settings is removed through g() here while the inbox uses h(), so the two screens
            // are closed differently.
            transaction.g(fragment);
            transaction.j(fragmentManager.B("webview_tag"));
            transaction.d(true);
        }
        catch (final IllegalStateException ex) {
            ex.getMessage();
        }
        if (track) {
            TrackingWrapper.trackScreen(TrackingWrapper.getWebViewName(), true);
        }
        return true;
    }

    /**
     * Does nothing unless the inbox is present; the settings fragment must already be added under
     * settings_tag.
     */
    public final void switchInboxToSettings(final J_2 fragmentManager) {
        final androidx.fragment.app.r fragment = fragmentManager.B("inbox_tag");
        if (fragment == null || !fragment.k()) {
            return;
        }
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onSettingsOpenedFromInbox();
        }
        try {
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.i(2130772018, 2130772021);
            transaction.h(fragmentManager.B("inbox_tag"));
            transaction.j(fragmentManager.B("settings_tag"));
            transaction.d(false);
        }
        catch (final IllegalStateException ex) {
            ex.getMessage();
        }
        TrackingWrapper.trackScreen("\u30a2\u30d7\u30ea\u8a2d\u5b9a", true);
    }

    /**
     * Reuses one fragment instance and skips the call when its dialog is already on screen, so
     * taps never stack duplicates.
     */
    public final void showPrivacyPolicy(final J_2 fragmentManager) {
        if (this.privacyPolicyFragment == null) {
            this.privacyPolicyFragment = new PrivacyPolicyFragment();
        }
        if (this.privacyPolicyFragment.getDialog() != null && this.privacyPolicyFragment.getDialog().isShowing()) {
            return;
        }
        this.privacyPolicyFragment.J(fragmentManager, "privacy_policy_tag");
    }

    /**
     * The screen settings are applied only when the fragment is first created; later calls keep
     * the earlier value.
     */
    public final void showPushPermissionDialog(final J_2 fragmentManager, final ScreenSettings screenSettings) {
        if (this.notificationPermissionFragment == null) {
            final NotificationPermissionReqFragment notificationPermissionFragment = new NotificationPermissionReqFragment(0);
            notificationPermissionFragment.screenSettings = screenSettings;
            this.notificationPermissionFragment = notificationPermissionFragment;
        }
        if (this.notificationPermissionFragment.getDialog() != null && this.notificationPermissionFragment.getDialog().isShowing()) {
            return;
        }
        // The tag check stops a second add while an earlier transaction is still pending.
        if (fragmentManager.B("push_permission_tag") == null) {
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.e(0, this.notificationPermissionFragment, "push_permission_tag", 1);
            transaction.d(true);
        }
        // Tracked on every call that reaches this point, even when nothing was added.
        TrackingWrapper.trackScreen("PUSH\u901a\u77e5\u6a29\u9650\u8a31\u8afe", false);
    }

    public final void switchWebViewToSettings(final J_2 fragmentManager) {
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onSettingsOpened();
        }
        try {
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            // These animations mirror the ones used when leaving settings.
            transaction.i(2130772019, 2130772020);
            transaction.j(fragmentManager.B("settings_tag"));
            transaction.g(fragmentManager.B("webview_tag"));
            transaction.d(false);
        }
        catch (final IllegalStateException ex) {
            ex.getMessage();
        }
        TrackingWrapper.trackScreen("\u30a2\u30d7\u30ea\u8a2d\u5b9a", true);
    }

    public void setFragmentChangeListener(final FragmentChangeListener fragmentChangeListener) {
        this.fragmentChangeListener = fragmentChangeListener;
    }

    public interface FragmentChangeListener
    {
        void onNotificationSelected(final SQLiteHelper.NotificationInfo notificationInfo);

        void onInboxOpened();

        void onSettingsClosed();

        void onSettingsOpenedFromInbox();

        void onPrivacyPolicyClosed();

        void onSettingsOpened();

        void onPermissionDialogClosed();

        void onInboxClosed();
    }
}
