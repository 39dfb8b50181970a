/*
 * Click handler for WebViewActivity with the mode chosen at construction. Mode 0, the logo,
 * animates the web view back to the top, but only when neither settings nor the inbox is showing.
 * Any other mode opens the inbox. On API 33 and above without notification permission, it instead
 * shows the in-app push-permission dialog when a rationale is due and config is loaded, or
 * otherwise the OS-settings dialog. With permission, it adds the inbox fragment over whichever of
 * settings or the web view is visible and hides that fragment. The inbox fragment and its listener
 * are created lazily on FragmentHelper and reused across clicks.
 */
package app.callevio.listeners;

import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.WebViewActivityViewModel;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.InboxFragment;
import com.sonyericsson.androidapp.callevio.fragments.WebViewFragment;
import com.sonyericsson.androidapp.callevio.helper.DialogHelper;
import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;
import com.sonyericsson.androidapp.callevio.helper.InboxForwardListener;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;

import androidx.core.content.ContextCompat;

public final class WebViewClickHandler implements View.OnClickListener {

    /**
     * Supplies the fragment manager, FragmentHelper, view models and web view fragment for both
     * modes.
     */
    public final WebViewActivity activity;

    /**
     * 0 selects the logo action; every other value selects the inbox action.
     */
    public final int mode;

    public WebViewClickHandler(WebViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            default:
                WebViewActivity webViewActivity = activity;
                FragmentHelper fragmentHelper = webViewActivity.helper;

                // Stays true below API 33, where no permission check runs and the inbox always
                // opens.
                boolean shouldLaunchApp = true;

                // Check notification permission on Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int permissionResult = ContextCompat.checkSelfPermission(webViewActivity.getApplicationContext(), "android.permission.POST_NOTIFICATIONS");
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        shouldLaunchApp = false;
                    }
                }

                if (!shouldLaunchApp) {
                    // Show permission UI instead of opening the inbox
                    boolean shouldShowRationale = webViewActivity.shouldShowRequestPermissionRationale(
                            "android.permission.POST_NOTIFICATIONS");
                    // shouldShowRequestPermissionRationale is true after an earlier denial the
                    // user can still be asked about; false covers both the never-asked and the
                    // no-longer-askable cases, and both lead to the OS-settings dialog here.
                    if (shouldShowRationale) {
                        WebViewActivityViewModel vm = webViewActivity.viewModel;
                        // Without loaded config the click has no visible effect, because the
                        // dialog needs getScreenSettings from the config model.
                        if (vm != null && vm.getXlConfigs() != null &&
                                webViewActivity.viewModel.getXlConfigs().getValue() != null) {
                            fragmentHelper.showPushPermissionDialog(
                                    webViewActivity.getSupportFragmentManager(),
                                    ((ConfigModel) webViewActivity.viewModel.getXlConfigs().getValue()).getScreenSettings());
                        }
                    } else {
                        // This is the same lazily created listener field that WebViewCallback
                        // uses, so both share one instance.
                        if (webViewActivity.permissionDialogListener == null) {
                            webViewActivity.permissionDialogListener = new DismissDialogClickListener(0);
                        }
                        DialogHelper.showOsSettingDialog(webViewActivity, webViewActivity.permissionDialogListener);
                    }

                } else {
                    Fragment settingsFragment = webViewActivity.getSupportFragmentManager().findFragmentByTag("settings_tag");

                    // Whether settings is visible decides which fragment the inbox covers, and
                    // whether the inbox status flag that BackPressHandler checks first is set.
                    if (settingsFragment != null && settingsFragment.isVisible()) {
                        webViewActivity.inboxViewModel.setInboxStatus(Boolean.TRUE);
                        FragmentManager fragmentManager = webViewActivity.getSupportFragmentManager();
                        FragmentHelper.FragmentChangeListener listener = fragmentHelper.fragmentChangeListener;
                        if (listener != null) {
                            // The listener is notified before the transaction, so the notice is
                            // sent even if the commit later throws.
                            listener.onPrivacyPolicyClosed();
                        }
                        // Created once and kept on FragmentHelper; the listener is attached to the
                        // fragment only at the moment the fragment is created.
                        if (fragmentHelper.inboxListener == null) {
                            fragmentHelper.inboxListener = new InboxForwardListener(fragmentHelper);
                        }
                        if (fragmentHelper.inboxFragment == null) {
                            fragmentHelper.inboxFragment = new InboxFragment();
                            fragmentHelper.inboxFragment.setInboxListener(fragmentHelper.inboxListener);
                        }
                        try {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Animations must be set before add and hide to apply to them; the two
                            // resources are the enter and exit animations for this transaction.
                            transaction.setCustomAnimations(
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            transaction.add(
                                    R.id.fragment_content, (Fragment) fragmentHelper.inboxFragment, "inbox_tag");
                            transaction.hide(fragmentManager.findFragmentByTag(
                                    "settings_tag"));
                            // commit throws IllegalStateException once the activity's state has
                            // been saved; the catch drops the transaction, so the inbox does not
                            // open but tracking still runs.
                            transaction.commit();
                        } catch (IllegalStateException e) {
                        }
                        TrackingWrapper.trackScreen("通知一覧", true);
                    } else {
                        FragmentManager fragmentManager = webViewActivity.getSupportFragmentManager();
                        FragmentHelper.FragmentChangeListener listener = fragmentHelper.fragmentChangeListener;
                        if (listener != null) {
                            listener.onPrivacyPolicyClosed();
                        }
                        if (fragmentHelper.inboxListener == null) {
                            fragmentHelper.inboxListener = new InboxForwardListener(fragmentHelper);
                        }
                        if (fragmentHelper.inboxFragment == null) {
                            fragmentHelper.inboxFragment = new InboxFragment();
                            fragmentHelper.inboxFragment.setInboxListener(fragmentHelper.inboxListener);
                        }
                        try {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            transaction.add(
                                    R.id.fragment_content, (Fragment) fragmentHelper.inboxFragment,
                                    "inbox_tag");
                            // In this branch the inbox covers the fragment tagged "webview_tag"
                            // instead of settings.
                            transaction.hide(fragmentManager.findFragmentByTag(
                                    "webview_tag"));
                            transaction.commit();
                        } catch (IllegalStateException e) {
                        }
                        // Screen tracking follows the attempted transaction in both branches,
                        // whether or not the commit succeeded.
                        TrackingWrapper.trackScreen("通知一覧", true);
                    }
                    // The keyboard is hidden using the clicked view, and only on the path that
                    // tries to open the inbox.
                    webViewActivity.hideSoftKeyboard(v);
                }
                break;

            case 0:
                // The logo tap is tracked before any visibility check, so it is recorded even when
                // no scroll follows.
                TrackingWrapper.trackScreen("アプリロゴ", false);

                WebViewActivity webViewActivity2 = activity;
                FragmentHelper fragmentHelper2 = webViewActivity2.helper;
                FragmentManager fragmentManager2 = webViewActivity2.getSupportFragmentManager();
                fragmentHelper2.getClass();

                Fragment settingsFragment = fragmentManager2.findFragmentByTag("settings_tag");
                // Scrolling is skipped while settings is visible or the inbox is shown, because
                // those fragments cover the web view.
                if (settingsFragment == null || !settingsFragment.isVisible()) {
                    FragmentManager fragmentManager3 = webViewActivity2.getSupportFragmentManager();
                    fragmentHelper2.getClass();
                    if (!FragmentHelper.isInboxShown(fragmentManager3)) {
                        WebViewFragment webViewFragment = webViewActivity2.webViewFragment;
                        // A null getActivity() means the fragment is not attached, so its web view
                        // is left alone.
                        if (webViewFragment.getActivity() != null) {
                            View webViewContent = webViewFragment.webView;
                            if (webViewContent != null) {
                                // Animates the scrollY property from the current offset down to 0
                                // over 300 ms; for example, from 1200 px it passes through
                                // intermediate values until it reaches the top.
                                ObjectAnimator.ofInt(webViewContent, "scrollY", webViewContent.getScrollY(), 0)
                                        .setDuration(300L)
                                        .start();
                            }
                        }
                    }
                }
                break;
        }
    }
}
