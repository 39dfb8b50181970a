/*
 * Reacts to FragmentHelper's screen-change callbacks by driving the shared WebViewActivity. Most
 * callbacks set the activity's menuVisible and allReadVisible flags, rebuild the options menu,
 * adjust the inbox and settings overlay images, and resume or pause the web view fragment. One
 * callback starts ActionLogSenderActivity for a chosen inbox message, and another closes the task.
 * onInboxOpened records acceptance of the re-agreement: it opens any pending deep link, writes the
 * accept date and terms revision to preferences, and may ask for notification permission. All
 * state lives on the activity, not in this listener.
 */
package app.callevio.listeners;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.androidapp.callevio.ActionLogSenderActivity;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.adobe.TrackingHelper;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.SettingsFragment;
import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.DateUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Implements FragmentChangeListener to handle callbacks from the
 * FragmentHelper.
 */
public final class WebViewFragmentChangeListener implements FragmentHelper.FragmentChangeListener {

    /**
     * WebViewActivity instance managed by this listener.
     */
    public final WebViewActivity activity;

    /**
     * Constructor.
     *
     * @param webViewActivity WebViewActivity to attach
     */
    public WebViewFragmentChangeListener(final WebViewActivity webViewActivity) {
        // The activity is held for the listener's lifetime, and every callback reads and writes
        // its fields directly.
        this.activity = webViewActivity;
    }

    /**
     * Handles inbox notification selection.
     *
     * @param selectedItem Selected item in the inbox.
     */
    @Override
    public void onNotificationSelected(final SQLiteHelper.NotificationInfo selectedItem) {
        // Hand the opened message over to ActionLogSenderActivity
        Intent intent = new Intent("com.sonyericsson.androidapp.callevio.action.OPENED");
        // The message's id, url, uid and status are copied into extras, together with a constant
        // true under extra_from_inbox.
        intent.putExtra("extra_id", selectedItem.getId());
        intent.putExtra("extra_url", selectedItem.getUrl());
        intent.putExtra("message_uid", selectedItem.getUid());
        intent.putExtra("extra_status", selectedItem.getStatus());
        intent.putExtra("extra_from_inbox", true);
        // Naming the class makes the intent explicit, so only ActionLogSenderActivity in this
        // package receives it, whatever else matches the action.
        intent.setClassName(this.activity.getPackageName(), ActionLogSenderActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivity(intent);
    }

    /**
     * Called once the re-agreement has been accepted.
     */
    @Override
    public void onInboxOpened() {
        // Unless helper, viewModel and the XL configs holder are all present, the whole acceptance
        // sequence is skipped and nothing is saved.
        if ((this.activity.helper != null) &&
                (this.activity.viewModel != null) &&
                (this.activity.viewModel.getXlConfigs() != null)) {
            Context appContext = this.activity.context;
            try {
                // Because any exception here is caught, a tracking failure cannot stop the dialog
                // dismissal and preference writes that follow.
                HashMap contextData = new HashMap();
                // The same fixed action name is sent as the c1 value and as the tracked action,
                // along with event2 and the push status in v25.
                contextData.put("&&c1", "\u5229\u7528\u8a31\u8afe\u518d\u540c\u610f");
                contextData.put("&&c10", DateUtil.format(DateUtil.now()));
                contextData.put("&&events", "event2");
                contextData.put("&&v25", TrackingWrapper.getPushNotificationStatus(appContext));
                TrackingHelper.trackAction("\u5229\u7528\u8a31\u8afe\u518d\u540c\u610f", contextData);
            } catch (Exception e) {
                // Analytics errors are ignored
            }
            String pageName = TrackingWrapper.getWebViewName();
            TrackingWrapper.trackScreen(pageName, true);
            // if reagreement dialog is showing dismiss it
            if (this.activity.helper.reAgreementFragment != null
                    && this.activity.helper.reAgreementFragment.getDialog() != null
                    && this.activity.helper.reAgreementFragment.getDialog().isShowing()) {
                // The dialog is closed only when the fragment exists, has a dialog and that dialog
                // is showing.
                this.activity.helper.reAgreementFragment.getDialog().dismiss();
            }

            // A pending deep link is handled only when the re-agreement screen was displayed;
            // otherwise this block is skipped.
            if (this.activity.reAgreementDisplayed) {
                Uri deepLink = null;
                if (this.activity.getIntent() != null &&
                        this.activity.getIntent().getData() != null) {
                    deepLink = this.activity.getIntent().getData();
                }

                // When the view model's new-intent flag is set, its target overrides the intent
                // data even if that target is null, so a null target cancels an intent link.
                if (this.activity.viewModel.getFromOnNewIntentRoute()) {
                    deepLink = this.activity.viewModel.getTargetUri();
                }
                // The link is opened, then tracked with a page name built from its string form.
                if (deepLink != null) {
                    AppUtil.openUri(this.activity.context, deepLink);
                    String deeplinkPage = TrackingWrapper.buildWebViewName(deepLink.toString(), false);
                    TrackingWrapper.trackDeepLink(deeplinkPage, deepLink.toString());
                }
                // Both flags are cleared so that a later call does not open the same link again.
                this.activity.reAgreementDisplayed = false;
                this.activity.viewModel.setFromOnNewIntentRoute(false);
            }

            // Save an ISO 8601 date e.g. 2007-04-05T14:30:00+01:00
            Context applicationContext = this.activity.getApplicationContext();
            // The timestamp goes to PrefsLounge under ReAgreementAcceptDate through apply, so the
            // write completes asynchronously. It is skipped if no application context is
            // available.
            String acceptDate = AppUtil.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ssXXX");
            if (applicationContext != null) {
                SharedPreferences.Editor editor =
                        applicationContext.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
                editor.putString("ReAgreementAcceptDate", acceptDate);
                editor.apply();
            }
            // Clear the re-agreement flag
            Context flagContext = this.activity.getApplicationContext();
            if (flagContext != null) {
                PreferencesUtil.setBooleanPreference(flagContext, "PrefsLounge", "NeedReAgreement", false);
            }

            // getXlConfigs() was checked for null at entry, but the value from getValue() and its terms
            // item are dereferenced without a check.
            String termsVersion = ((ConfigModel) this.activity.viewModel.getXlConfigs().getValue())
                    .getTermsItem().getRevisionDate();
            // The terms item's revision date from the XL config is stored through
            // setCompareRevisionDate.
            PreferencesUtil.setCompareRevisionDate(this.activity.getApplicationContext(), termsVersion);

            // Ask for the notification permission on the first launch after it is missing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(this.activity.getApplicationContext(),
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Context prefsContext = this.activity.getApplicationContext();
                // firstLaunch is true when there is no context or PushPermissionMessageFirstLaunch
                // was never stored, because the default is true. This method never writes that
                // flag.
                boolean firstLaunch = prefsContext == null
                        || prefsContext.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE)
                        .getBoolean("PushPermissionMessageFirstLaunch", true);
                // The dialog is built from the config's screen settings and is reached only on
                // Android 13 or later while POST_NOTIFICATIONS is still denied.
                if (firstLaunch) {
                    this.activity.helper.showPushPermissionDialog(this.activity.getSupportFragmentManager(),
                            ((ConfigModel) this.activity.viewModel.getXlConfigs().getValue()).getScreenSettings());
                }
            }
        }
    }

    /**
     * Handles changes to the visibility of the settings fragment.
     */
    @Override
    public void onSettingsOpened() {
        // Opening settings shows the inbox overlay, refreshes the badge, and re-enables the
        // options menu with the all-read action hidden.
        activity.inboxOverlay.setVisibility(View.VISIBLE);
        activity.updateBadgeCount();
        activity.resetImageMargin();
        activity.allReadVisible = false;
        activity.menuVisible = true;
        activity.invalidateOptionsMenu();

        SettingsFragment settingsFragment = this.activity.settingsFragment;
        settingsFragment.updateSummaryText();
        // An open settings dialog is dismissed and its reference cleared, so the fragment does not
        // keep a dismissed dialog.
        Dialog activeDialog = settingsFragment.dialog;
        if (activeDialog != null && activeDialog.isShowing()) {
            settingsFragment.dialog.dismiss();
            settingsFragment.dialog = null;
        }
        // The web view fragment is resumed and the navigation shown again.
        this.activity.webViewFragment.onResume();
        this.activity.setNavigationVisible(true);
    }

    /**
     * Handles changes to the visibility of the inbox.
     */
    @Override
    public void onInboxClosed() {
        // Closing the inbox hides both menu actions; invalidateOptionsMenu makes the menu rebuild
        // from the new flags.
        activity.menuVisible = false;
        activity.allReadVisible = false;
        activity.invalidateOptionsMenu();

        activity.inboxOverlay.setVisibility(View.VISIBLE);
        activity.updateBadgeCount();
        // The overlay becomes clickable again, and the settings overlay image switches back to the
        // plain inbox icon.
        activity.inboxOverlay.setClickable(true);
        ((ImageView) activity.findViewById(R.id.settingsOverlay)).setImageResource(R.drawable.ic_inbox);
        activity.resetImageMargin();
        ImageView settingsOverlay = activity.findViewById(R.id.settingsOverlay);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) settingsOverlay.getLayoutParams();
        // The 108 right margin is in pixels and is applied after resetImageMargin, so it is the
        // last margin written here.
        marginParams.rightMargin = 108;
        settingsOverlay.setLayoutParams(marginParams);

        this.activity.webViewFragment.onResume();
        // Unlike onSettingsOpened, this path hides the navigation while resuming the web view.
        this.activity.setNavigationVisible(false);
    }

    /**
     * Handles changes to the visibility of the Privacy Policy contents.
     */
    @Override
    public void onPrivacyPolicyClosed() {
        activity.menuVisible = false;
        // Only the all-read action is shown here, and the overlay turns non-clickable with the
        // selected inbox icon.
        activity.allReadVisible = true;
        activity.invalidateOptionsMenu();
        // The web view is paused while the inbox covers it; nothing reloads it here.
        activity.webViewFragment.onPause();
        activity.inboxOverlay.setClickable(false);
        ((ImageView) activity.findViewById(R.id.settingsOverlay)).setImageResource(R.drawable.ic_inbox_selected);
        activity.resetImageMargin();
        activity.inboxOverlay.setClickable(false);
        this.activity.setNavigationVisible(true);
    }

    /**
     * Handles changes to the visibility of the WebView.
     */
    @Override
    public void onSettingsOpenedFromInbox() {
        // The menu is hidden and the web view paused. The settings overlay gets the same 108-pixel
        // right margin as in onInboxClosed without an icon change, and the navigation is hidden.
        activity.menuVisible = false;
        activity.allReadVisible = false;
        activity.invalidateOptionsMenu();
        // As with the privacy policy, the web view is paused rather than refreshed
        // immediately.
        activity.webViewFragment.onPause();

        ImageView settingsOverlay = activity.findViewById(R.id.settingsOverlay);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) settingsOverlay.getLayoutParams();
        marginParams.rightMargin = 108;
        settingsOverlay.setLayoutParams(marginParams);
        this.activity.setNavigationVisible(false);
    }

    /**
     * Handles permission dialog closed.
     */
    @Override
    public void onPermissionDialogClosed() {
        // Closing the permission dialog ends the activity and removes its task from the recent
        // tasks list.
        activity.finishAndRemoveTask();
    }

    /**
     * Repeats onInboxClosed's overlay and icon reset, but keeps the options menu visible, leaves
     * the existing margin and does not change navigation visibility.
     */
    @Override
    public void onSettingsClosed() {
        activity.inboxOverlay.setVisibility(View.VISIBLE);
        activity.updateBadgeCount();

        activity.menuVisible = true;
        activity.allReadVisible = false;
        activity.invalidateOptionsMenu();

        activity.inboxOverlay.setClickable(true);
        ((ImageView) activity.findViewById(R.id.settingsOverlay)).setImageResource(R.drawable.ic_inbox);
        activity.resetImageMargin();

        this.activity.webViewFragment.onResume();
    }
}
