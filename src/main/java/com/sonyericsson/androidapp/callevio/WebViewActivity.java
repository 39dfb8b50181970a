/*
 * Hosts the app's main web screen: a WebView fragment with a toolbar, an options menu, an inbox
 * button with an unread badge, a settings fragment and a bottom navigation bar. onCreate builds
 * the views and observers and ends by starting a remote configuration fetch with this activity as
 * the callback. onSuccess or onFailure then fills the view model and the bottom bar and decides
 * which page to load, from the launch intent or from a target URI that onNewIntent stored in the
 * view model before fetching again. Back-key handling, the exit and mark-all-read dialogs, the
 * notification permission flow, and a download receiver registered in onStart and removed in
 * onStop complete the lifecycle.
 */
package com.sonyericsson.androidapp.callevio;

import app.callevio.listeners.BackCallbackRegistrar;
import app.callevio.listeners.BackPressHandler;
import app.callevio.listeners.DialogListener;
import app.callevio.listeners.DismissDialogClickListener;
import app.callevio.listeners.NotificationRefreshObserver;
import app.callevio.listeners.WebViewCallback;
import app.callevio.listeners.WebViewClickHandler;
import app.callevio.listeners.WebViewFragmentChangeListener;
import app.callevio.listeners.WebViewInboxDialogListener;
import app.callevio.listeners.WebViewNetworkErrorHandler;

import com.sonyericsson.androidapp.callevio.fragments.FullscreenChromeClient;

import app.webview.ui.DownloadTask;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import prc.client.PrcClient;
import com.google.gson.Gson;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.NotificationPermissionReqFragment;
import com.sonyericsson.androidapp.callevio.fragments.ReAgreementFragment;
import com.sonyericsson.androidapp.callevio.fragments.SettingsFragment;
import com.sonyericsson.androidapp.callevio.fragments.WebViewFragment;
import com.sonyericsson.androidapp.callevio.helper.MessageLinkOnShowListener;
import com.sonyericsson.androidapp.callevio.helper.CustomDebugHelper;
import com.sonyericsson.androidapp.callevio.helper.CustomNotificationChannelDebugHelper;
import com.sonyericsson.androidapp.callevio.helper.CustomRevisionDateDebugHelper;
import com.sonyericsson.androidapp.callevio.helper.CustomUserAgentDebugHelper;
import com.sonyericsson.androidapp.callevio.helper.CustomXperiaIDDebugHelper;
import com.sonyericsson.androidapp.callevio.helper.DialogHelper;
import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;
import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.helper.VolleyHelper;
import com.sonyericsson.androidapp.callevio.helper.FinishAppClickListener;
import com.sonyericsson.androidapp.callevio.helper.DismissDialogListener;
import com.sonyericsson.androidapp.callevio.helper.SecSwitchChangeListener;
import com.sonyericsson.androidapp.callevio.helper.EmptyDialogButtonClickListener;
import com.sonyericsson.androidapp.callevio.helper.DialogHelperCloseListener;
import com.sonyericsson.androidapp.callevio.model.BottomNaviItem;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;
import com.sonyericsson.androidapp.callevio.model.ScreenSettingsItem;
import com.sonyericsson.androidapp.callevio.model.UrlsItem;
import com.sonyericsson.androidapp.callevio.prc.PushRegister;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;
import com.sonyericsson.androidapp.callevio.remote.RemoteConfig;
import com.sonyericsson.androidapp.callevio.remote.RemoteConfigImplVolley;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.NotificationUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

import androidx.lifecycle.ViewModelProvider;

import androidx.core.content.ContextCompat;

import app.common.ServiceDispatcher;

import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

import app.net.RegistrationChecker;

import androidx.webkit.WebViewCompat;

import app.handler.InsetsListener;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The remote configuration loader calls onSuccess or onFailure on this activity, and the
 * notification permission fragment reports back through onPermissionHandled.
 */
public class WebViewActivity extends AppCompatActivity implements RemoteConfig.RequestCallback, NotificationPermissionReqFragment.INotificationPermissionReqFragmentListener {
    public static final int DEFAULT_INT = 0;
    /**
     * Created lazily and shared by the exit, notice, version and welcome dialogs as their show,
     * dismiss and cancel listener.
     */
    public DialogListener dialogState;
    /**
     * Created once in onCreate and published through NotificationUtil.sObserver; finish and
     * finishAndRemoveTask clear that static field again.
     */
    public NotificationRefreshObserver notificationCallback;
    public InboxViewModel inboxViewModel;
    /**
     * Registered with the back-invoked dispatcher on API 33 and later, and unregistered in
     * onDestroy.
     */
    public BackPressHandler backCallback;
    public WebViewActivityViewModel viewModel;
    public BottomNavigationView bottomNavigation;
    /**
     * Set by onCreateOptionsMenu and onPrepareOptionsMenu; onConfigurationChanged reads it to
     * close an open submenu.
     */
    public Menu optionsMenu = null;
    public boolean consentShown = false;
    /**
     * Read by onPrepareOptionsMenu to show or hide the main menu items together.
     */
    public boolean menuVisible = true;
    /**
     * allReadVisible and allReadEnabled control the mark-all-read item in onPrepareOptionsMenu;
     * when it is disabled, its title is also drawn in grey.
     */
    public boolean allReadVisible = false;
    public boolean allReadEnabled = false;
    /**
     * Set when the info menu opens its submenu, and cleared once onConfigurationChanged closes it.
     */
    public boolean submenuVisible = false;
    /**
     * Holds the settings, inbox, sub-page, re-agreement and permission fragments that the methods
     * here open and close.
     */
    public final FragmentHelper helper = new FragmentHelper();
    public WebViewInboxDialogListener networkErrorListener = null;
    public DismissDialogClickListener permissionDialogListener = null;
    public WebViewInboxDialogListener markAllReadDialogListener = null;
    public WebViewFragment webViewFragment = null;
    public SettingsFragment settingsFragment = null;
    public RelativeLayout inboxOverlay = null;
    public TextView listText = null;
    public Context context = null;
    /**
     * Set in onSuccess when the re-agreement screen is pending on the notification or deep-link
     * route.
     */
    public boolean reAgreementDisplayed = false;
    public int nextFragment = 0;
    /**
     * Requests POST_NOTIFICATIONS from onPermissionHandled; it must be final and registered during
     * construction.
     */
    public final ActivityResultLauncher<String> permissionContract;
    /**
     * True after a fresh onCreate or a handled new intent, and false after onSaveInstanceState.
     * onResume reports a launch to tracking only while it is false.
     */
    public boolean processOnCreate;

    public WebViewActivity() {
        // registerForActivityResult must run before the activity reaches STARTED, so it runs in
        // the constructor, not in onCreate.
        WebViewCallback permissionCallback = new WebViewCallback(this, 0);
        this.permissionContract = registerForActivityResult(new ActivityResultContracts.RequestPermission(), permissionCallback);
        this.processOnCreate = false;
    }

    public static void loadNaviUrl(WebViewActivity activity, String url, String fallbackUrl, boolean track) {
        if (TextUtils.isEmpty(url)) {
            url = fallbackUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activity.webViewFragment.loadUrl(url);
        if (track) {
            TrackingWrapper.trackScreen(TrackingWrapper.buildWebViewName(url, true), true);
            return;
        }
        TrackingWrapper.buildWebViewName(url, true);
    }

    /**
     * Builds a tracking screen name from fixed text, the tab title and the URL, and reports it
     * with the flag false.
     */
    public static void trackNaviTap(WebViewActivity activity, String title, String url) {
        TrackingWrapper.trackScreen("\u30dc\u30c8\u30e0\u30ca\u30d3" + title + "\uff08" + url + ")\uff09", false);
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns zero or less, then decodes the
     * bytes as UTF-8. For a 10000-byte asset the reads return 4096, 4096 and 1808, then -1. The
     * stream is left open; the caller closes it.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int length = inputStream.read(buffer);
            if (length <= 0) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, length);
        }
        return new String(byteArrayOutputStream.toByteArray(), "UTF8");
    }

    /** Falls back to the bundled default configuration when the remote request fails. */
    @Override
    public final void onFailure() {
        // The callback can arrive after the activity started finishing, when its views should no
        // longer be changed.
        if (isFinishing()) {
            return;
        }
        // The bundled JSON serves as both the current and the default configuration, so the rest
        // of the screen works with the same settings as on a successful fetch.
        String configJson = loadDefaultConfigJson();
        ConfigModel model = new Gson().fromJson(configJson, ConfigModel.class);
        this.viewModel.setXlConfigs(model);
        this.viewModel.setXlDefaultConfigs(model);
        int index = 0;
        // Menu items are matched to configuration entries by position, so the menu must have at
        // least as many items as bottomNavi has entries. Unlike onSuccess, the title is set even
        // when it is empty.
        for (BottomNaviItem item : model.getBottomNavi()) {
            this.bottomNavigation.getMenu().getItem(index).setTitle(item.getText());
            this.bottomNavigation.getMenu().getItem(index).setVisible(item.getIsViewFlg());
            index++;
        }
        setNavigationVisible(true);
        // A notification or inbox tap is handled here only when the intent has data and the extra
        // is explicitly true. onSuccess instead treats any intent that carries the extra as a tap.
        if (getIntent() != null && getIntent().getData() != null
                && getIntent().hasExtra("isFromNotificationTapOrInboxTap")
                && getIntent().getBooleanExtra("isFromNotificationTapOrInboxTap", false)) {
            Uri data = getIntent().getData();
            String uri = data.toString();
            // URLs on the include list and not on the exclude list open inside the WebView. Any
            // other URL leaves the top page loaded and is handed to AppUtil.openUri, then tracked
            // as a deep link.
            if (URIUtil.isWebViewIncludeUrl(this.context, uri) && !URIUtil.isWebViewExcludeUrl(this.context, data.toString())) {
                this.webViewFragment.loadUrl(data.toString());
                return;
            }
            this.webViewFragment.loadUrl(URIUtil.getTopPageUri(this.context));
            AppUtil.openUri(this.context, data);
            TrackingWrapper.trackDeepLink(TrackingWrapper.buildWebViewName(data.toString(), false), data.toString());
            return;
        }
        // onNewIntent sets this route before refetching the configuration; a null target falls
        // back to the top page URI.
        if (this.viewModel.getFromOnNewIntentRoute()) {
            Uri targetUri = this.viewModel.getTargetUri();
            if (targetUri == null) {
                targetUri = Uri.parse(URIUtil.getTopPageUri(this.context));
            }
            String uri = targetUri.toString();
            if (URIUtil.isWebViewIncludeUrl(this.context, uri) && !URIUtil.isWebViewExcludeUrl(this.context, targetUri.toString())) {
                this.webViewFragment.loadUrl(targetUri.toString());
                return;
            }
            AppUtil.openUri(this.context, targetUri);
            TrackingWrapper.trackDeepLink(TrackingWrapper.buildWebViewName(targetUri.toString(), false), targetUri.toString());
            return;
        }
        // A plain launch with no tap and no pending target shows the initial page.
        this.webViewFragment.loadInitialPage();
    }

    @Override
    public final void onSuccess(ConfigModel model) {
        if (!isFinishing()) {
            // The fetched model becomes the current configuration, while the bundled JSON is kept
            // separately as the default.
            this.viewModel.setXlConfigs(model);
            String configJson = loadDefaultConfigJson();
            this.viewModel.setXlDefaultConfigs(new Gson().fromJson(configJson, ConfigModel.class));
            WebViewActivityViewModel activityViewModel = this.viewModel;
            // Setting null and then a new list makes active observers see a reset, followed by one
            // empty icon slot per tab. For example, naviItemCount 5 gives [null, null, null, null,
            // null], filled as icons load.
            MutableLiveData naviIcons = activityViewModel.naviIcons;
            naviIcons.setValue(null);
            int itemCount = activityViewModel.naviItemCount;
            ArrayList list = new ArrayList<>(itemCount);
            for (int i = 0; i < activityViewModel.naviItemCount; i++) {
                list.add(null);
            }
            naviIcons.setValue(list);
            // Terms and privacy URLs and the include and exclude URL lists from the configuration
            // are written to preferences before the routing below runs.
            PreferencesUtil.setTermsUri(this, this.viewModel.getXlConfigs().getValue().getTermsItem().getAppTermUrl());
            PreferencesUtil.setPrivacyUri(this, this.viewModel.getXlConfigs().getValue().getTermsItem().getPrivacyUrl());
            PreferencesUtil.setWebViewIncludeUrls(this, (ArrayList) this.viewModel.getXlConfigs().getValue().getWebViewIncludeUrls());
            PreferencesUtil.setWebViewExcludeUrls(this, (ArrayList) this.viewModel.getXlConfigs().getValue().getWebViewExcludeUrls());
            ImageLoader imageLoader = VolleyHelper.getInstance(getApplicationContext()).getImageLoader();
            // One hidden NetworkImageView is shared by all tabs, with the notification icon as its
            // default and error image; each pass through the loop points it at that item's URL and
            // tags it with the index.
            NetworkImageView imageView = (NetworkImageView) findViewById(R.id.navi_icon_loader);
            imageView.setDefaultImageResId(R.drawable.ic_notification_small);
            imageView.setErrorImageResId(R.drawable.ic_notification_small);
            Iterator<BottomNaviItem> iterator = this.viewModel.getXlConfigs().getValue().getBottomNavi().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                BottomNaviItem item = iterator.next();
                // The first tab's destination is stored as "TopPageUri" in the "PrefsLounge"
                // preferences.
                if (index == 0) {
                    String destUrl = item.getDestUrl();
                    SharedPreferences.Editor editor = getSharedPreferences("PrefsLounge", MODE_PRIVATE).edit();
                    editor.putString("TopPageUri", destUrl);
                    editor.apply();
                }
                String imageUrl = item.getImageUrl();
                imageView.setImageUrl(imageUrl, imageLoader);
                imageView.setTag(Integer.valueOf(index));
                this.bottomNavigation.getMenu().getItem(index).setVisible(item.getIsViewFlg());
                // An empty text keeps the title already in the menu, so a partial configuration
                // does not blank a tab.
                if (!TextUtils.isEmpty(item.getText())) {
                    this.bottomNavigation.getMenu().getItem(index).setTitle(item.getText());
                }
                // A tab with no icon URL counts as loaded at once. Otherwise the icon is fetched
                // asynchronously, and ImageLoadListener reports back with the tab index. With a
                // max width and height of 0, Volley applies no size limit.
                if (TextUtils.isEmpty(item.getImageUrl())) {
                    WebViewActivityViewModel iconViewModel = this.viewModel;
                    iconViewModel.naviIconLoadCount++;
                    iconViewModel.updateIconState(index, true);
                } else {
                    String iconUrl = item.getImageUrl();
                    ImageLoadListener imageLoadListener = new ImageLoadListener(index, this);
                    imageLoader.get(iconUrl, imageLoadListener, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
                }
                index++;
            }
            // The initial URL starts empty, is set from the default screen settings, and is
            // replaced by the target device catalog value when that value is non-empty. For
            // example, defaults "A" and catalog "B" give "B"; defaults "A" and an empty catalog
            // give "A".
            ScreenSettings screenSettings = this.viewModel.getXlConfigs().getValue().getScreenSettings();
            String initialUrl = "";
            if (screenSettings != null) {
                ScreenSettingsItem defaults = screenSettings.getDefaults();
                if (defaults != null) {
                    UrlsItem urlsItem = defaults.getUrlsItem();
                    if (urlsItem != null && !TextUtils.isEmpty(urlsItem.getInitial())) {
                        initialUrl = urlsItem.getInitial();
                    }
                }
                ScreenSettingsItem targetDeviceCatalog = screenSettings.getTargetDeviceCatalog();
                if (targetDeviceCatalog != null) {
                    UrlsItem urlsItem = targetDeviceCatalog.getUrlsItem();
                    if (urlsItem != null && !TextUtils.isEmpty(urlsItem.getInitial())) {
                        initialUrl = urlsItem.getInitial();
                    }
                }
            }
            SharedPreferences.Editor editor = getSharedPreferences("PrefsLounge", MODE_PRIVATE).edit();
            editor.putString("InitialUrl", initialUrl);
            editor.apply();
            // Checked again because the work above may overlap with the activity starting to
            // finish.
            if (isFinishing()) {
                return;
            }
            CustomRevisionDateDebugHelper.readCurrentRevisionDate(this);
            // Re-agreement is needed when the configuration's terms revision date is newer than
            // the one recorded on the device.
            boolean needsReAgreement = AppUtil.isRevisionDateNewer(this, this.viewModel.getXlConfigs().getValue().getTermsItem().getRevisionDate());
            boolean reAgreementShown;
            if (needsReAgreement) {
                PreferencesUtil.setBooleanPreference(this, "PrefsLounge", "NeedReAgreement", true);
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                ScreenSettings reAgreementSettings = this.viewModel.getXlConfigs().getValue().getScreenSettings();
                // The re-agreement fragment is created only once and kept in the helper, using the
                // change listener that onCreate installed.
                if (this.helper.reAgreementFragment == null) {
                    FragmentHelper.FragmentChangeListener changeListener = this.helper.fragmentChangeListener;
                    ReAgreementFragment fragment = new ReAgreementFragment(0);
                    fragment.fragmentChangeListener = changeListener;
                    fragment.screenSettings = reAgreementSettings;
                    this.helper.reAgreementFragment = fragment;
                }
                // The fragment is added only when its dialog is not showing and no fragment tagged
                // "reagreement_tag" exists, so repeated fetches do not stack copies.
                // commitAllowingStateLoss avoids an exception if state was already saved.
                if (this.helper.reAgreementFragment.getDialog() == null || !this.helper.reAgreementFragment.getDialog().isShowing()) {
                    if (supportFragmentManager.findFragmentByTag("reagreement_tag") == null) {
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        transaction.add(this.helper.reAgreementFragment, "reagreement_tag");
                        transaction.commitAllowingStateLoss();
                    }
                    TrackingWrapper.trackScreen("\u898f\u7d04\u518d\u540c\u610f", true);
                }
                // Set whenever re-agreement is needed, even if the dialog was already on screen.
                reAgreementShown = true;
            } else {
                reAgreementShown = false;
            }
            // The push permission prompt appears only without a pending re-agreement, on API 33 or
            // later, while the permission is not granted, and while
            // "PushPermissionMessageFirstLaunch" is true, which is its default. A null application
            // context also lets it appear.
            if (!reAgreementShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                Context applicationContext = getApplicationContext();
                if (applicationContext == null || applicationContext.getSharedPreferences("PrefsLounge", MODE_PRIVATE)
                        .getBoolean("PushPermissionMessageFirstLaunch", true)) {
                    this.helper.showPushPermissionDialog(getSupportFragmentManager(), this.viewModel.getXlConfigs().getValue().getScreenSettings());
                }
            }
            Intent intent = getIntent();
            boolean fromNotificationTap;
            // Here only the presence of the extra matters, not its value.
            if (intent == null || !intent.hasExtra("isFromNotificationTapOrInboxTap")) {
                fromNotificationTap = false;
            } else {
                fromNotificationTap = true;
            }
            // An ordinary launch, with no tap, no external-browser start and no pending target,
            // just shows the initial page.
            if (!fromNotificationTap && !AppUtil.isFromExternalBrowser(getIntent()) && !this.viewModel.getFromOnNewIntentRoute()) {
                this.webViewFragment.loadInitialPage();
                return;
            }
            // The URI is chosen in rising priority: the intent data, then the external browser's
            // "url" extra, then the target stored by onNewIntent, and finally the top page if all
            // of these are null.
            Uri data = getIntent().getData();
            if (AppUtil.isFromExternalBrowser(getIntent())) {
                String url = getIntent().getExtras().getString("url");
                if (!TextUtils.isEmpty(url)) {
                    data = Uri.parse(url);
                }
            }
            if (this.viewModel.getFromOnNewIntentRoute()) {
                data = this.viewModel.getTargetUri();
            }
            if (data == null) {
                data = Uri.parse(URIUtil.getTopPageUri(this.context));
            }
            String uri = data.toString();
            // For a WebView URL, the inbox, settings and sub-page are closed and the initial page
            // is loaded.
            if (URIUtil.isWebViewIncludeUrl(this.context, uri) && !URIUtil.isWebViewExcludeUrl(this.context, data.toString())) {
                this.inboxViewModel.setInboxStatus(Boolean.FALSE);
                this.helper.closeSettings(getSupportFragmentManager(), false);
                this.helper.closeSubPage(getSupportFragmentManager(), false, false);
                this.webViewFragment.loadInitialPage();
                return;
            }
            // While re-agreement is pending, an external URI is not opened. Only the top page is
            // loaded, and on the new-intent route not even that.
            if (reAgreementShown) {
                this.reAgreementDisplayed = reAgreementShown;
                if (this.viewModel.getFromOnNewIntentRoute()) {
                    return;
                }
                this.webViewFragment.loadUrl(URIUtil.getTopPageUri(this.context));
                return;
            }
            // On the new-intent route the WebView is left as it is; otherwise the top page is
            // loaded under the external app. Either way the URI is opened through AppUtil.openUri
            // and tracked.
            if (!this.viewModel.getFromOnNewIntentRoute()) {
                this.webViewFragment.loadUrl(URIUtil.getTopPageUri(this.context));
            }
            AppUtil.openUri(this.context, data);
            TrackingWrapper.trackDeepLink(TrackingWrapper.buildWebViewName(data.toString(), false), data.toString());
        }
    }

    @Override
    public final void onPermissionHandled() {
        // The permission dialog fragment is dismissed and released only if it is showing.
        androidx.fragment.app.DialogFragment permissionFragment = this.helper.notificationPermissionFragment;
        if (permissionFragment != null && permissionFragment.getDialog() != null && this.helper.notificationPermissionFragment.getDialog().isShowing()) {
            this.helper.notificationPermissionFragment.getDialog().dismiss();
            this.helper.notificationPermissionFragment = null;
        }
        // Turning off the first-launch flag for the permission message is done before the grant
        // check, so it happens whatever the outcome.
        PreferencesUtil.setOffFirstLaunchNotificationPermissionMessageDisplay(this.context);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // After repeated refusals the system dialog no longer appears, so point to the OS settings instead
            if (PreferencesUtil.getDenyCountOfPushPermission(this.context) >= 2) {
                // The listener is created once and reused. For example, a deny count of 1
                // relaunches the system request, while 2 or more shows the settings dialog.
                if (this.permissionDialogListener == null) {
                    this.permissionDialogListener = new DismissDialogClickListener(0);
                }
                DialogHelper.showOsSettingDialog(this, this.permissionDialogListener);
                return;
            }
            this.permissionContract.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Both the down and up events of BACK are consumed, but only ACTION_UP acts, so one press
        // triggers one action.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
                // An open inbox is closed first, with the keyboard hidden so it does not stay over
                // the WebView.
                if (this.inboxViewModel.getInboxStatus()) {
                    hideSoftKeyboard(getWindow().getDecorView().getRootView());
                    this.helper.closeInbox(getSupportFragmentManager());
                    this.inboxViewModel.setInboxStatus(Boolean.FALSE);
                    return true;
                }
                // Closing settings, then closing a sub-page, then a visible loading overlay each
                // end the handling; a helper call that returns true stops the chain.
                if (this.helper.closeSettings(getSupportFragmentManager(), true) || this.helper.closeSubPage(getSupportFragmentManager(), true, true) || this.webViewFragment.loadingLayout.isShown()) {
                    return true;
                }
                WebViewFragment webViewFragment = this.webViewFragment;
                FullscreenChromeClient fullscreenChromeClient = webViewFragment.chromeClient;
                // A fullscreen custom view, such as a video, is left before the page history is
                // used.
                if (fullscreenChromeClient.customView != null) {
                    fullscreenChromeClient.onHideCustomView();
                    return true;
                }
                if (webViewFragment.webView.canGoBack()) {
                    webViewFragment.webView.handleEvent(CustomWebView.EventType.BACK, null);
                    return true;
                }
                // With nothing left to close and no history, back asks before exiting the app.
                showExitDialog();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void finish() {
        // Clears the static observer that onCreate set, so it no longer refers to this activity
        // once it finishes.
        NotificationUtil.sObserver = null;
        super.finish();
    }

    @Override
    public final void finishAndRemoveTask() {
        NotificationUtil.sObserver = null;
        super.finishAndRemoveTask();
    }

    public final void showExitDialog() {
        // Does nothing once the activity is finishing, since its window may be gone.
        if (isFinishing()) {
            return;
        }
        if (this.dialogState == null) {
            this.dialogState = new DialogListener();
        }
        DialogListener dialogListener = this.dialogState;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled by back or by touching outside; only its two buttons
        // close it.
        builder.setCancelable(false);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);
        builder.setPositiveButton(R.string.button_ok, new FinishAppClickListener(this));
        builder.setNegativeButton(R.string.exit_negative, new DismissDialogListener());
        if (dialogListener != null) {
            DialogHelperCloseListener dialogHelperCloseListener = new DialogHelperCloseListener(dialogListener);
            builder.setOnDismissListener(dialogHelperCloseListener);
            builder.setOnCancelListener(dialogHelperCloseListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialogListener != null) {
            dialog.setOnShowListener(new MessageLinkOnShowListener(dialogListener));
        }
        // show can throw when the window token is no longer valid; the exception is caught so the
        // activity is not brought down. The tracking call below runs either way.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.getMessage();
        } catch (RuntimeException e) {
            e.getMessage();
        }
        TrackingWrapper.trackScreen("\u30a2\u30d7\u30ea\u7d42\u4e86", true);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A submenu opened from the info item is closed on a configuration change, and the flag is
        // reset.
        if (this.submenuVisible && this.optionsMenu.findItem(R.id.menu_info).getSubMenu() != null) {
            this.optionsMenu.findItem(R.id.menu_info).getSubMenu().close();
            this.submenuVisible = false;
        }
        WebViewFragment webViewFragment = this.webViewFragment;
        // webViewFragment may still be null if the configuration changes early, so it is checked
        // before the font size is updated.
        if (webViewFragment != null) {
            webViewFragment.setWebViewFontSize(configuration);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = getApplicationContext();
        // An intent meant only for the notification-permission flow finishes this new instance at
        // once; a running instance handles it in onNewIntent.
        if (AppUtil.isNotificationPermissionIntent(getIntent())) {
            finish();
            return;
        }
        // Users who have not agreed are sent to Launcher in a new task, and this activity
        // finishes.
        if (!PreferencesUtil.isUserAgreed(this)) {
            Intent intent = new Intent(this, Launcher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }
        // A fresh start sets processOnCreate, so the following onResume skips launch tracking; a
        // restored instance keeps it false.
        if (bundle == null) {
            this.processOnCreate = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.backCallback = new BackPressHandler(this, 1);
            BackCallbackRegistrar.registerOverlayCallbackAlt(getOnBackInvokedDispatcher(), this.backCallback);
        }
        if (this.notificationCallback == null) {
            this.notificationCallback = new NotificationRefreshObserver(this);
        }
        PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(getApplicationContext());
        // Without a WebView package, a bare fragment is assigned because onStart and onStop
        // dereference webViewFragment. An error dialog is then shown, and setup stops before the
        // layout is set.
        if (packageInfo == null) {
            this.webViewFragment = new WebViewFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.load_error_title);
            builder.setMessage(R.string.load_error_message);
            builder.setPositiveButton(R.string.button_ok, new WebViewInboxDialogListener(this, 2));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.getMessage();
            } catch (RuntimeException e) {
                e.getMessage();
            }
            TrackingWrapper.trackScreen("\u8aad\u8fbc\u30a8\u30e9\u30fc", true);
            return;
        }
        // The inbox starts closed; dispatchKeyEvent and onNewIntent read this status.
        this.inboxViewModel = new ViewModelProvider(this).get(InboxViewModel.class);
        this.inboxViewModel.setInboxStatus(Boolean.FALSE);
        NotificationUtil.sObserver = this.notificationCallback;
        PreferencesUtil.recordLaunch(this);
        PushRegister.getInstance();
        // For a registered device, the push client is initialised if needed, and a registration
        // check is launched on the client's coroutine scope with the default start, so it is
        // scheduled right away.
        if (PushRegister.isRegistered(this)) {
            PushRegister.getInstance();
            Context applicationContext = getApplicationContext();
            if (PushRegister.registerClient == null) {
                PushRegister.initialize(applicationContext);
            }
            PrcClient registrar = PushRegister.registerClient;
            ServiceDispatcher resultHandler = new ServiceDispatcher(8);
            BuildersKt.launch(registrar.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RegistrationChecker(registrar, resultHandler, null, 1));
        }
        if (PreferencesUtil.isUserAgreed(this)) {
            PrcLogSender.getInstance();
            PrcLogSender.sendLaunchEvent(this);
        }
        // Views from here on need the layout, including the toolbar, badge, inbox button and
        // bottom bar.
        super.setContentView(R.layout.activity_webview);
        View contentView = findViewById(android.R.id.content);
        InsetsListener insetsListener = new InsetsListener(16);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsListener);
        setTitle(R.string.webview_title);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }
        // The listener is needed before onSuccess builds the re-agreement fragment, which copies
        // it from the helper.
        if (this.helper.fragmentChangeListener == null) {
            this.helper.setFragmentChangeListener(new WebViewFragmentChangeListener(this));
        }
        findViewById(R.id.header_logo).setOnClickListener(new WebViewClickHandler(this, 0));
        this.listText = (TextView) findViewById(R.id.badge_count);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.inbox_button);
        this.inboxOverlay = relativeLayout;
        relativeLayout.setVisibility(View.VISIBLE);
        // Runs after listText is assigned just above, because updateBadgeCount writes to it.
        updateBadgeCount();
        this.inboxOverlay.setOnClickListener(new WebViewClickHandler(this, 1));
        this.settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings_tag");
        // The WebView fragment is expected to exist under "webview_tag" once the layout is
        // inflated; the network error handler is attached to it right away.
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("webview_tag");
        this.webViewFragment = webViewFragment;
        webViewFragment.setNetworkErrListener(new WebViewNetworkErrorHandler(this));
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Settings starts hidden. An IllegalStateException from committing the transaction is
        // caught so setup continues.
        try {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.hide(supportFragmentManager.findFragmentByTag("settings_tag"));
            transaction.commit();
        } catch (IllegalStateException e) {
            e.getMessage();
        }
        if (this.dialogState == null) {
            this.dialogState = new DialogListener();
        }
        // Below API 33, the welcome dialog appears while "SECSwl" in "SECampService" is false and
        // the network is available; its checkbox is wired to SecSwitchChangeListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            DialogListener dialogListener = this.dialogState;
            Dialog welcomeDialog = null;
            if (!getSharedPreferences("SECampService", MODE_PRIVATE).getBoolean("SECSwl", false) && AppUtil.isNetworkAvailable(this)) {
                AlertDialog.Builder welcomeBuilder = new AlertDialog.Builder(this);
                welcomeBuilder.setTitle(R.string.welcome_title);
                // The root view is passed so the dialog view gets proper layout parameters; false
                // keeps it from being attached there.
                View welcomeView = getLayoutInflater().inflate(R.layout.dialog_welcome, (ViewGroup) findViewById(android.R.id.content), false);
                ((CheckBox) welcomeView.findViewById(R.id.welcome_checkbox)).setOnCheckedChangeListener(new SecSwitchChangeListener(this));
                welcomeBuilder.setView(welcomeView);
                welcomeBuilder.setCancelable(false);
                welcomeBuilder.setPositiveButton(R.string.button_ok, new EmptyDialogButtonClickListener());
                if (dialogListener != null) {
                    DialogHelperCloseListener dialogHelperCloseListener = new DialogHelperCloseListener(dialogListener);
                    welcomeBuilder.setOnDismissListener(dialogHelperCloseListener);
                    welcomeBuilder.setOnCancelListener(dialogHelperCloseListener);
                }
                welcomeDialog = welcomeBuilder.create();
                welcomeDialog.setCanceledOnTouchOutside(false);
                if (dialogListener != null) {
                    welcomeDialog.setOnShowListener(new MessageLinkOnShowListener(dialogListener));
                }
                try {
                    welcomeDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.getMessage();
                } catch (RuntimeException e) {
                    e.getMessage();
                }
            }
            // The welcome screen is tracked only when a dialog was actually built.
            if (welcomeDialog != null) {
                TrackingWrapper.trackScreen("\u30a6\u30a7\u30eb\u30ab\u30e0\u30e1\u30c3\u30bb\u30fc\u30b8", true);
            }
        }
        // The view model is obtained before the fetch below because onSuccess and onFailure write
        // to it.
        this.viewModel = new ViewModelProvider(this).get(WebViewActivityViewModel.class);
        this.viewModel.getGoUpdateNavi().observe(this, new WebViewCallback(this, 1));
        this.viewModel.getCheckBottomNavi().observe(this, new WebViewCallback(this, 2));
        if (this.bottomNavigation == null) {
            this.bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        }
        int size = this.bottomNavigation.getMenu().size();
        // Only the first bottom item is marked checked at startup.
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                this.bottomNavigation.getMenu().getItem(i).setChecked(true);
            }
        }
        this.bottomNavigation.setOnItemSelectedListener(new BottomNavItemSelectedListener(this));
        // Last step of onCreate; the result arrives in onSuccess or onFailure on this activity.
        new RemoteConfigImplVolley(getApplicationContext()).fetchConfig(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        // Kept so onConfigurationChanged can reach the info submenu.
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public final void onDestroy() {
        // Removes the back callback that onCreate registered on API 33 and later.
        if (this.backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        boolean fromNotificationTap;
        super.onNewIntent(intent);
        // When onCreate returned early, some of these are still null, for example inboxViewModel
        // without a WebView package, so the intent is ignored.
        if (isFinishing() || this.helper == null || this.inboxViewModel == null || this.webViewFragment == null) {
            return;
        }
        // Replacing the stored intent lets the configuration callbacks read this intent through
        // getIntent.
        setIntent(intent);
        // On API 33 and later, a permission intent shows the prompt only when its "exr" query
        // value equals the device ID. The ID is the value from AppUtil.getXperiaId, or the Android
        // ID hash when that is empty. A URI without a hierarchical query makes getQueryParameter
        // throw, which is treated as an empty value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AppUtil.isNotificationPermissionIntent(intent)) {
            Context applicationContext = getApplicationContext();
            String xperiaId = "";
            String queryParameter;
            try {
                queryParameter = intent.getData().getQueryParameter("exr");
            } catch (UnsupportedOperationException e) {
                e.getMessage();
                queryParameter = "";
            }
            boolean idMatches;
            if (!TextUtils.isEmpty(queryParameter)) {
                String deviceId = AppUtil.getXperiaId(applicationContext.getContentResolver(), applicationContext);
                if (!TextUtils.isEmpty(deviceId)) {
                    xperiaId = deviceId;
                }
                if (TextUtils.isEmpty(xperiaId)) {
                    xperiaId = PreferencesUtil.getAndroidIdHash(applicationContext);
                }
                idMatches = !xperiaId.isEmpty() && queryParameter.equals(xperiaId);
            } else {
                idMatches = false;
            }
            // A mismatch or an already-granted permission ends handling here. Otherwise, after the
            // prompt and a new fetch, the checks below still run on the same intent.
            if (!idMatches || ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.helper.showPushPermissionDialog(getSupportFragmentManager(), this.viewModel.getXlConfigs().getValue().getScreenSettings());
            new RemoteConfigImplVolley(getApplicationContext()).fetchConfig(this);
        }
        if (intent.hasExtra("isFromNotificationTapOrInboxTap")) {
            fromNotificationTap = true;
        } else {
            fromNotificationTap = false;
        }
        if (fromNotificationTap) {
            // A true extra stores the URI as the view model's target and defers loading until the
            // new configuration arrives; a false extra handles the URI at once.
            boolean deferUntilConfig = intent.getBooleanExtra("isFromNotificationTapOrInboxTap", false);
            Uri data = intent.getData();
            if (data != null) {
                this.processOnCreate = true;
                String uri = data.toString();
                if (deferUntilConfig) {
                    WebViewActivityViewModel webViewActivityViewModel = this.viewModel;
                    if (webViewActivityViewModel != null) {
                        webViewActivityViewModel.setFromOnNewIntentRoute(Boolean.TRUE);
                        this.viewModel.setTargetUri(uri);
                    }
                    new RemoteConfigImplVolley(getApplicationContext()).fetchConfig(this);
                    return;
                }
                // A WebView URL closes the overlays and is passed to the fragment; any other URL
                // is opened outside the app and tracked.
                if (URIUtil.isWebViewIncludeUrl(this.context, uri) && !URIUtil.isWebViewExcludeUrl(this.context, data.toString())) {
                    this.inboxViewModel.setInboxStatus(Boolean.FALSE);
                    this.helper.closeSettings(getSupportFragmentManager(), false);
                    this.helper.closeSubPage(getSupportFragmentManager(), false, false);
                    this.webViewFragment.handleIntent(intent);
                    return;
                }
                AppUtil.openUri(this.context, data);
                TrackingWrapper.trackDeepLink(TrackingWrapper.buildWebViewName(data.toString(), false), data.toString());
                return;
            }
            return;
        }
        // An external browser start stores its "url" extra as the target when present, then
        // refetches, so onSuccess or onFailure routes it.
        if (AppUtil.isFromExternalBrowser(intent)) {
            this.processOnCreate = true;
            String url = intent.getExtras().getString("url");
            if (url != null) {
                WebViewActivityViewModel targetViewModel = this.viewModel;
                if (targetViewModel != null) {
                    targetViewModel.setFromOnNewIntentRoute(Boolean.TRUE);
                    this.viewModel.setTargetUri(url);
                }
            }
            new RemoteConfigImplVolley(getApplicationContext()).fetchConfig(this);
            return;
        }
        // Any other intent closes the overlays and goes straight to the fragment.
        this.inboxViewModel.setInboxStatus(Boolean.FALSE);
        this.helper.closeSettings(getSupportFragmentManager(), false);
        this.helper.closeSubPage(getSupportFragmentManager(), false, false);
        this.webViewFragment.handleIntent(intent);
        // Marks the resume that follows as part of this intent, so it is not tracked as a new
        // launch.
        this.processOnCreate = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.submenu_terms) {
                // Each handled item returns true. The info item only records that its submenu
                // opened, and the debug items show their dialog; both then fall through to super.
                AppUtil.openUri(this, URIUtil.getTermsUri(getApplicationContext()));
                TrackingWrapper.trackScreen("\u5229\u7528\u898f\u7d04\u30ea\u30f3\u30af", false);
                return true;
            }
            if (itemId == R.id.submenu_privacy) {
                this.helper.showPrivacyPolicy(getSupportFragmentManager());
                TrackingWrapper.trackScreen("\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc", true);
                return true;
            }
            if (itemId == R.id.submenu_notice) {
                if (this.dialogState == null) {
                    this.dialogState = new DialogListener();
                }
                DialogHelper.showNoticeDialog(this, this.dialogState);
                TrackingWrapper.trackScreen("\u30aa\u30fc\u30d7\u30f3\u30bd\u30fc\u30b9", true);
                return true;
            }
            if (itemId == R.id.submenu_app_info) {
                if (this.dialogState == null) {
                    this.dialogState = new DialogListener();
                }
                DialogHelper.showVersionDialog(this, this.dialogState);
                TrackingWrapper.trackScreen("\u30a2\u30d7\u30ea\u60c5\u5831", true);
                return true;
            }
            if (itemId == R.id.menu_reload) {
                reloadWebView();
                return true;
            }
            if (itemId == R.id.menu_settings) {
                hideSoftKeyboard(getWindow().getDecorView().getRootView());
                this.helper.showSettings(getSupportFragmentManager());
                return true;
            }
            if (itemId == R.id.menu_exit) {
                showExitDialog();
                return true;
            }
            if (itemId == R.id.menu_mark_all_read) {
                showMarkAllReadDialog();
                return true;
            }
            if (itemId == android.R.id.home) {
                return true;
            }
            if (itemId == R.id.menu_info) {
                this.submenuVisible = true;
            } else if (itemId == R.id.menu_staging_url) {
                CustomDebugHelper.createDialog(this, new ActivityHolder(this)).show();
            } else if (itemId == R.id.menu_custom_ua_debug) {
                CustomUserAgentDebugHelper.createDialog(this, new ActivityHolder(this)).show();
            } else if (itemId == R.id.menu_custom_rd_debug) {
                CustomRevisionDateDebugHelper.createDialog(this, new ActivityHolder(this)).show();
            } else if (itemId == R.id.menu_notification_channel_debug) {
                CustomNotificationChannelDebugHelper.createDialog(this).show();
            } else if (itemId == R.id.menu_xperiaid_debug) {
                CustomXperiaIDDebugHelper.createDialog(this, new ActivityHolder(this)).show();
            }
            // Exceptions from showing dialogs are caught, and the item is then passed to super as
            // if unhandled.
            return super.onOptionsItemSelected(menuItem);
        } catch (WindowManager.BadTokenException e) {
            e.getMessage();
            return super.onOptionsItemSelected(menuItem);
        } catch (RuntimeException e) {
            e.getMessage();
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onPause() {
        try {
            // An IllegalStateException from super.onPause or from pausing tracking is caught.
            super.onPause();
            TrackingWrapper.pauseLifecycle();
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare so visibility follows menuVisible and the all-read
        // flags.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        this.optionsMenu = menu;
        menu.findItem(R.id.menu_settings).setVisible(this.menuVisible);
        this.optionsMenu.findItem(R.id.menu_info).setVisible(this.menuVisible);
        this.optionsMenu.findItem(R.id.menu_exit).setVisible(this.menuVisible);
        this.optionsMenu.findItem(R.id.menu_reload).setVisible(this.menuVisible);
        this.optionsMenu.findItem(R.id.submenu_terms).setVisible(this.menuVisible);
        this.optionsMenu.findItem(R.id.submenu_privacy).setVisible(this.menuVisible);
        this.optionsMenu.findItem(R.id.submenu_app_info).setVisible(this.menuVisible);
        // A disabled mark-all-read item keeps its visibility, but its whole title is greyed with a
        // span from 0 to its length.
        if (this.allReadEnabled) {
            this.optionsMenu.findItem(R.id.menu_mark_all_read).setVisible(this.allReadVisible).setEnabled(this.allReadEnabled);
        } else {
            SpannableString spannableString = new SpannableString(this.optionsMenu.findItem(R.id.menu_mark_all_read).setVisible(this.allReadVisible).setEnabled(this.allReadEnabled).getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString.length(), 0);
            this.optionsMenu.findItem(R.id.menu_mark_all_read).setTitle(spannableString);
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebViewFragment webViewFragment = this.webViewFragment;
        // Only request code 1207 belongs to the download permission; other codes are ignored.
        if (requestCode != 1207) {
            return;
        }
        if (webViewFragment.downloadHelper.getDownloadStarter() != null) {
            // An empty grantResults, as when the request is cancelled, is treated as a denial and
            // shows the failure toast. The pending download is cleared in both cases.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadTask pendingDownload = webViewFragment.downloadHelper.downloadStarter;
                if (pendingDownload != null) {
                    DownloadTask.startDownload(pendingDownload);
                }
            } else {
                Toast.makeText(webViewFragment.getActivity(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
            webViewFragment.downloadHelper.setDownloadStarter(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Agreement is checked again on every resume, in case it changed while the activity
            // was in the background.
            if (!PreferencesUtil.isUserAgreed(this)) {
                Intent intent = new Intent(this, Launcher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                return;
            }
            TrackingWrapper.startLifecycle(this);
            // Launch tracking runs only when the resume is not part of a fresh create or a handled
            // intent. Errors from reporting the last action are caught.
            if (!this.processOnCreate) {
                TrackingWrapper.trackLaunch(this, "", "410000000000", "");
                try {
                    TrackingWrapper.trackScreen(TrackingWrapper.lastTrackedAction, true);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            // Without a WebView package, onCreate returned before listText was found, so the badge
            // update is skipped.
            if (WebViewCompat.getCurrentWebViewPackage(getApplicationContext()) == null) {
                return;
            }
            updateBadgeCount();
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // After state is saved, the next resume counts as a launch for tracking.
        this.processOnCreate = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        DownloadHelper downloadHelper = this.webViewFragment.downloadHelper;
        if (downloadHelper != null) {
            // Listens for DownloadManager's completion broadcast, which comes from the system;
            // RECEIVER_EXPORTED lets it be delivered. It is removed again in onStop.
            downloadHelper.activity.registerReceiver(downloadHelper.downloadObserver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), Context.RECEIVER_EXPORTED);
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment settingsTagFragment = supportFragmentManager.findFragmentByTag("settings_tag");
        Fragment inboxTagFragment = supportFragmentManager.findFragmentByTag("inbox_tag");
        // The WebView fragment is shown again only when neither settings nor inbox is visible and
        // the fragment exists but is hidden.
        if ((settingsTagFragment == null || !settingsTagFragment.isVisible()) && ((inboxTagFragment == null || !inboxTagFragment.isVisible()) && supportFragmentManager.findFragmentByTag("webview_tag") != null && !supportFragmentManager.findFragmentByTag("webview_tag").isVisible())) {
            try {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.show(supportFragmentManager.findFragmentByTag("webview_tag"));
                transaction.commit();
            } catch (IllegalStateException e) {
                e.getMessage();
            }
        }
    }

    @Override
    public final void onStop() {
        try {
            super.onStop();
            // Undoes the registration made in onStart; an IllegalStateException from the stop is
            // caught.
            DownloadHelper downloadHelper = this.webViewFragment.downloadHelper;
            if (downloadHelper != null) {
                downloadHelper.activity.unregisterReceiver(downloadHelper.downloadObserver);
            }
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    public final void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is taking text and the view is
        // attached to a window with a token.
        if (inputMethodManager != null && inputMethodManager.isAcceptingText() && view.getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Reads the bundled default configuration JSON from the assets, or returns null if it is missing. */
    public final String loadDefaultConfigJson() {
        AssetManager assets = getAssets();
        InputStream inputStream = null;
        try {
            String[] names = assets.list("default_config");
            // An empty asset folder returns null without opening anything.
            if (names.length == 0) {
                return null;
            }
            String path = "default_config/";
            boolean found = false;
            for (String name : names) {
                // Only the exact name "xlSettings.json" is accepted; without it the method returns
                // null.
                if ("xlSettings.json".contentEquals(name)) {
                    path = path + name;
                    found = true;
                }
            }
            String json = null;
            if (found) {
                inputStream = assets.open(path);
                json = readStream(inputStream);
            }
            return json;
        } catch (IOException e) {
            e.getMessage();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final void reloadWebView() {
        WebViewFragment webViewFragment = this.webViewFragment;
        // Reloading is skipped while the fragment's loading overlay is visible, so a load in
        // progress is not restarted.
        if (webViewFragment == null || webViewFragment.loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // The fragment's lock is held while its webView is read and sent the RELOAD event.
        synchronized (webViewFragment.lock) {
            CustomWebView customWebView = webViewFragment.webView;
            if (customWebView != null) {
                customWebView.handleEvent(CustomWebView.EventType.RELOAD, null);
            }
        }
    }

    public final void resetImageMargin() {
        ImageView imageView = (ImageView) findViewById(R.id.settingsOverlay);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Sets the right margin of the settings overlay image to 0.
        marginLayoutParams.rightMargin = 0;
        imageView.setLayoutParams(marginLayoutParams);
    }

    public final void showMarkAllReadDialog() {
        if (this.markAllReadDialogListener == null) {
            // The listener is created once and reused; the negative button has no listener, so it
            // only closes the dialog.
            this.markAllReadDialogListener = new WebViewInboxDialogListener(this, 0);
        }
        WebViewInboxDialogListener webViewInboxDialogListener = this.markAllReadDialogListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.mark_all_read_message);
        builder.setPositiveButton(R.string.mark_all_read_positive, webViewInboxDialogListener);
        builder.setNegativeButton(R.string.mark_all_read_negative, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.getMessage();
        } catch (RuntimeException e) {
            e.getMessage();
        }
        // Tracked even if showing the dialog failed.
        TrackingWrapper.trackScreen("\u3059\u3079\u3066\u65e2\u8aad\u30c0\u30a4\u30a2\u30ed\u30b0", true);
    }

    public final void updateBadgeCount() {
        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(this);
        // Stored notifications that were trimmed have their IDs returned, and each matching
        // status-bar notification is cancelled, with the long ID narrowed to int.
        List<Long> trimNotifications = sqLiteHelper.trimNotifications(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (trimNotifications != null && trimNotifications.size() > 0) {
            Iterator<Long> it = trimNotifications.iterator();
            while (it.hasNext()) {
                notificationManager.cancel(it.next().intValue());
            }
        }
        int unreadCount = sqLiteHelper.getUnreadCount();
        // On API 33 and later with notifications denied, the badge is shown with empty text.
        // Otherwise it shows the unread count when above 0, for example "3", or is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_DENIED) {
            this.listText.setText("");
            this.listText.setVisibility(View.VISIBLE);
        } else if (unreadCount > 0) {
            this.listText.setText(String.valueOf(unreadCount));
            this.listText.setVisibility(View.VISIBLE);
        } else {
            this.listText.setVisibility(View.GONE);
        }
    }

    public final void setNavigationVisible(boolean visible) {
        int visibility;
        BottomNavigationView bottomNavigationView = this.bottomNavigation;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            // GONE rather than INVISIBLE, so the hidden bar gives its space back to the layout.
            visibility = View.GONE;
        }
        bottomNavigationView.setVisibility(visibility);
    }
}
