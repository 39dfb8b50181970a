/*
 * Switches the main screen between the web view fragment and the overlays in front of it, finding
 * each in the FragmentManager by a fixed tag (webview_tag, inbox_tag, settings_tag). It also opens
 * the privacy policy and push permission dialog fragments. Switches animate with slide
 * transitions, show or hide the web view fragment in the same transaction, notify the optional
 * FragmentChangeListener and report a screen view to TrackingWrapper. The inbox is removed when it
 * closes but settings is only hidden. showSettings and closeInbox find settings by tag and never
 * add it, so it must already be in the manager. Dialog fragments are created lazily and kept in
 * fields, so repeat calls reuse them.
 */
package com.sonyericsson.androidapp.callevio.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.InboxFragment;
import com.sonyericsson.androidapp.callevio.fragments.NotificationPermissionReqFragment;
import com.sonyericsson.androidapp.callevio.fragments.PrivacyPolicyFragment;
import com.sonyericsson.androidapp.callevio.fragments.ReAgreementFragment;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;

public class FragmentHelper
{
    public InboxFragment inboxFragment;
    public InboxForwardListener inboxListener;
    public ReAgreementFragment reAgreementFragment;
    public NotificationPermissionReqFragment notificationPermissionFragment;
    public PrivacyPolicyFragment privacyPolicyFragment;
    public FragmentChangeListener fragmentChangeListener;

    /**
     * True only when the inbox fragment exists and is visible.
     */
    public static boolean isInboxShown(final FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag("inbox_tag");
        return fragment != null && fragment.isVisible();
    }

    /**
     * Returns false when the inbox is missing or hidden, or when committing throws
     * IllegalStateException; in that last case onInboxClosed has already run. The web view screen
     * is re-tracked only when track is true and the commit succeeded.
     */
    public final boolean closeSubPage(final FragmentManager fragmentManager, final boolean strict, final boolean track) {
        final Fragment fragment = fragmentManager.findFragmentByTag("inbox_tag");
        if (fragment == null || !fragment.isVisible()) {
            return false;
        }
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onInboxClosed();
        }
        try {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.remove(fragment);
            transaction.show(fragmentManager.findFragmentByTag("webview_tag"));
            // Only strict commits forbid state loss.
            if (strict) {
                // commit() throws IllegalStateException once the activity state has been saved;
                // the catch below turns that into a false return.
                transaction.commit();
            }
            else {
                transaction.commitAllowingStateLoss();
            }
        }
        catch (final IllegalStateException ex) {
            return false;
        }
        if (track) {
            TrackingWrapper.trackScreen(TrackingWrapper.getWebViewName(), true);
        }
        return true;
    }

    /**
     * Unlike closeSubPage, onSettingsClosed fires before the visibility check, so the listener is
     * told even when false comes back. True is returned even if the commit threw.
     */
    public final boolean closeSettings(final FragmentManager fragmentManager, final boolean track) {
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onSettingsClosed();
        }
        final Fragment fragment = fragmentManager.findFragmentByTag("settings_tag");
        if (fragment == null || !fragment.isVisible()) {
            return false;
        }
        try {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            // Settings is hidden here while the inbox is removed, so the two screens
            // are closed differently.
            transaction.hide(fragment);
            transaction.show(fragmentManager.findFragmentByTag("webview_tag"));
            transaction.commitAllowingStateLoss();
        }
        catch (final IllegalStateException ignored) {
        }
        if (track) {
            TrackingWrapper.trackScreen(TrackingWrapper.getWebViewName(), true);
        }
        return true;
    }

    /**
     * Moves from the inbox to settings: a visible inbox is removed and settings is shown behind
     * it, after onSettingsOpenedFromInbox fires. Nothing happens when the inbox is not visible.
     */
    public final void closeInbox(final FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag("inbox_tag");
        if (fragment == null || !fragment.isVisible()) {
            return;
        }
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onSettingsOpenedFromInbox();
        }
        try {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.remove(fragmentManager.findFragmentByTag("inbox_tag"));
            transaction.show(fragmentManager.findFragmentByTag("settings_tag"));
            // A plain commit: after the state has been saved the exception is swallowed and the
            // switch is skipped, but tracking below still runs.
            transaction.commit();
        }
        catch (final IllegalStateException ignored) {
        }
        TrackingWrapper.trackScreen("\u30a2\u30d7\u30ea\u8a2d\u5b9a", true);
    }

    public final void showPrivacyPolicy(final FragmentManager fragmentManager) {
        // Created once and kept, so a later call can check whether its dialog is still on screen
        // and skip showing it again.
        if (this.privacyPolicyFragment == null) {
            this.privacyPolicyFragment = new PrivacyPolicyFragment();
        }
        if (this.privacyPolicyFragment.getDialog() != null && this.privacyPolicyFragment.getDialog().isShowing()) {
            return;
        }
        this.privacyPolicyFragment.show(fragmentManager, "privacy_policy_tag");
    }

    public final void showPushPermissionDialog(final FragmentManager fragmentManager, final ScreenSettings screenSettings) {
        if (this.notificationPermissionFragment == null) {
            // screenSettings is set only when the fragment is first built; later calls keep that
            // first value and ignore their argument.
            final NotificationPermissionReqFragment notificationPermissionFragment = new NotificationPermissionReqFragment(0);
            notificationPermissionFragment.screenSettings = screenSettings;
            this.notificationPermissionFragment = notificationPermissionFragment;
        }
        if (this.notificationPermissionFragment.getDialog() != null && this.notificationPermissionFragment.getDialog().isShowing()) {
            return;
        }
        // The add is skipped when a fragment with this tag is already in the manager, yet tracking
        // below still runs. commitAllowingStateLoss lets the add go through even after the state
        // has been saved.
        if (fragmentManager.findFragmentByTag("push_permission_tag") == null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this.notificationPermissionFragment, "push_permission_tag");
            transaction.commitAllowingStateLoss();
        }
        TrackingWrapper.trackScreen("PUSH\u901a\u77e5\u6a29\u9650\u8a31\u8afe", false);
    }

    /**
     * No visibility checks: after onSettingsOpened fires, settings is shown and the web view
     * hidden unconditionally. A commit after state saving throws, the exception is swallowed, the
     * screens stay as they were, and tracking still runs.
     */
    public final void showSettings(final FragmentManager fragmentManager) {
        if (this.fragmentChangeListener != null) {
            this.fragmentChangeListener.onSettingsOpened();
        }
        try {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.show(fragmentManager.findFragmentByTag("settings_tag"));
            transaction.hide(fragmentManager.findFragmentByTag("webview_tag"));
            transaction.commit();
        }
        catch (final IllegalStateException ignored) {
        }
        TrackingWrapper.trackScreen("\u30a2\u30d7\u30ea\u8a2d\u5b9a", true);
    }

    public void setFragmentChangeListener(final FragmentChangeListener fragmentChangeListener) {
        this.fragmentChangeListener = fragmentChangeListener;
    }

    /**
     * Callbacks for screen changes. In this class onInboxClosed, onSettingsClosed,
     * onSettingsOpenedFromInbox and onSettingsOpened are invoked, each before its transaction is
     * committed.
     */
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
