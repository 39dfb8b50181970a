/*
 * Acts as the entry screen. On creation it records launch-intent state, then either requests the
 * remote configuration or, when offline, shows a retry dialog. A successful fetch (onSuccess)
 * stores terms and privacy URIs, the web view URL lists, the top page and the initial URL in the
 * "PrefsLounge" preferences, hides the splash and shows the agreement fragment unless the user has
 * already agreed. After agreement, checkPlayServicesThenProceed either shows the play services
 * dialog or calls launchWebViewAndFinish, which forwards any deep link URL to WebViewActivity and
 * removes this task. The freshLaunch and configLoaded flags let onResume and the tracking calls
 * know which step has been reached.
 */
package com.sonyericsson.androidapp.callevio;

import app.handler.InsetsListener;

import com.android.installreferrer.api.InstallReferrerClient;

import app.callevio.listeners.BackCallbackRegistrar;
import app.callevio.listeners.BackPressHandler;
import app.callevio.listeners.DialogClickHandler;
import app.callevio.listeners.GPServiceListener;
import app.callevio.listeners.LauncherScreenButtonListener;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.AgreementScreenFragment;
import com.sonyericsson.androidapp.callevio.fragments.GPServiceFragment;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.model.BottomNaviItem;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;
import com.sonyericsson.androidapp.callevio.model.ScreenSettingsItem;
import com.sonyericsson.androidapp.callevio.model.TermsItem;
import com.sonyericsson.androidapp.callevio.model.UrlsItem;
import com.sonyericsson.androidapp.callevio.prc.PushRegister;
import com.sonyericsson.androidapp.callevio.remote.RemoteConfig;
import com.sonyericsson.androidapp.callevio.remote.RemoteConfigImplVolley;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Launcher activity: loads the remote configuration, shows the agreement screen and then opens the web view.
 */
public class Launcher extends AppCompatActivity implements RemoteConfig.RequestCallback {

    /**
     * Flag value passed to both the BackPressHandler and DialogClickHandler constructors.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Set only on API 33 and above in onCreate; it stays null on older releases, and onDestroy
     * unregisters it only when it is set.
     */
    public BackPressHandler backInvokedCallback;

    /**
     * Created lazily in checkPlayServicesThenProceed and reused so its dialog is not shown twice;
     * onResume dismisses its dialog when the user has not agreed.
     */
    public GPServiceFragment playServiceFragment = null;
    /**
     * Created lazily in showAgreementScreen, and screenSettings is copied into it only at that
     * moment; onResume removes it from the fragment manager once the user has agreed.
     */
    public AgreementScreenFragment agreementFragment = null;
    public RelativeLayout splashLayout;
    /**
     * Becomes true only at the end of onSuccess, even if showAgreementScreen throws; until then
     * onResume does not try to move on to the next screen.
     */
    public boolean configLoaded = false;
    public DialogClickHandler retryClickListener = null;
    public ActionBar actionBar = null;
    /**
     * True after a start without saved state and after onNewIntent, false after
     * onSaveInstanceState. While true, the error and agreement paths track their screens; while
     * false, onResume sends a launch event and repeats the last tracked screen.
     */
    public boolean freshLaunch = false;

    /**
     * Screen settings from the remote configuration.
     */
    public ScreenSettings screenSettings = null;

    /**
     * Call onCreate.
     *
     * @param savedInstanceState the saved instance state bundle
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so a welcome notification opened through the launch intent is marked seen
        // before anything else reads the database.
        handleLaunchIntent(this.getIntent());
        PreferencesUtil.setBooleanPreference(this, "PrefsLounge", "ShowPromotionBadge", false);
        BadgeWorker.scheduleBadgeUpdate(this);
        // A null bundle means a new start rather than a recreation, so only then is the install
        // referrer fetched, which in turn sends the launch tracking call.
        if (savedInstanceState == null) {
            freshLaunch = true;
            fetchInstallReferrer();
        }

        // getOnBackInvokedDispatcher exists only from API 33 (TIRAMISU), so older devices fall
        // back to dispatchKeyEvent for the back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = new BackPressHandler(this, DEFAULT_FLAG);
            BackCallbackRegistrar.registerOverlayCallback(getOnBackInvokedDispatcher(), backInvokedCallback);
        }

        // Apply window insets to the content view
        setContentView(R.layout.content_launcher);
        View mainView = findViewById(android.R.id.content);
        InsetsListener insetsListener = new InsetsListener(14);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        splashLayout = findViewById(R.id.splash_relativelayout);
        // When offline the config request is skipped entirely; configLoaded stays false, so
        // onResume does nothing and the dialog's OK handler is the only way forward.
        if (AppUtil.isNetworkAvailable(this)) {
            new RemoteConfigImplVolley(getApplicationContext()).fetchConfig(this);
        } else {
            setupActionBar();
            // The handler is created once and reused by the offline dialog and the config error
            // dialog in onFailure.
            if (null == retryClickListener) {
                retryClickListener = new DialogClickHandler(this, DEFAULT_FLAG);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.network_error_title);
            builder.setMessage(R.string.network_error_message);
            builder.setPositiveButton(R.string.button_ok, retryClickListener);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling is disabled on both the builder and the dialog, and outside touches are
            // ignored, so only the OK button closes it.
            dialog.setCancelable(false);
            // show() can throw BadTokenException when the window is no longer valid; it and any
            // other runtime exception are swallowed, leaving the activity without a dialog.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.getMessage();
            } catch (RuntimeException e) {
                e.getMessage();
            }
            if (freshLaunch) {
                TrackingWrapper.trackScreen("ネットワークエラー", true);
            }
        }
    }

    /**
     * Makes the layout toolbar the support action bar once and caches it in actionBar, then hides
     * the title, up and home display unless a custom view is set. It is called before each dialog
     * path; repeated calls only reapply the display flags.
     */
    public final void setupActionBar() {

        if (null == actionBar) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
        }

        if (null != actionBar && null == actionBar.getCustomView()) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public final void onDestroy() {
        // The API level check is repeated because the dispatcher method does not exist below API
        // 33.
        if (null != backInvokedCallback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls in trackLaunch and launchWebViewAndFinish see the
        // new intent; it is then treated like a fresh launch, including the referrer and tracking
        // step.
        setIntent(intent);
        handleLaunchIntent(intent);
        fetchInstallReferrer();
        freshLaunch = true;
        BadgeWorker.scheduleBadgeUpdate(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        TrackingWrapper.pauseLifecycle();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TrackingWrapper.startLifecycle(this);
        // A false freshLaunch means the activity is resuming after its state was saved, so a
        // launch event with the fixed code "410000000000" is sent and the last tracked screen is
        // tracked again; any failure of the latter is ignored.
        if (!freshLaunch) {
            TrackingWrapper.trackLaunch(this, "", "410000000000", "");
            try {
                TrackingWrapper.trackScreen(TrackingWrapper.lastTrackedAction, true);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // Next steps are for checking the next page
        if (configLoaded) {

            // Without agreement, any open play services dialog is closed and the agreement screen
            // is shown again.
            if (!PreferencesUtil.isUserAgreed(this)) {
                DialogFragment fragment = playServiceFragment;
                if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                    playServiceFragment.getDialog().dismiss();
                }

                showAgreementScreen();
            } else {
                // With agreement and an agreement fragment still held, the fragment is removed
                // before continuing. commit can throw IllegalStateException after state is saved,
                // which is ignored. The field is not cleared, so each later resume repeats the
                // removal and the check.
                AgreementScreenFragment agreement = agreementFragment;
                if (agreement != null) {
                    try {
                        FragmentManager fM = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fM.beginTransaction();
                        fragmentTransaction.remove(agreement);
                        fragmentTransaction.commit();
                    } catch (IllegalStateException e) {
                        e.getMessage();
                    }
                    checkPlayServicesThenProceed();
                } else {
                    // With agreement and no agreement fragment, the check runs only when a play
                    // services fragment exists and its dialog is not showing; a null fragment
                    // means nothing happens here.
                    DialogFragment fragment = playServiceFragment;
                    if (fragment != null && (fragment.getDialog() == null || !playServiceFragment.getDialog().isShowing())) {
                        checkPlayServicesThenProceed();
                    }
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The next onResume then counts as a return to the screen, not as a fresh launch.
        freshLaunch = false;
    }

    /**
     * A SHOW_DIALOG result creates the fragment and its listener once and shows it unless its
     * dialog is already open, tracking that screen; any other result goes straight to the web
     * view.
     */
    public final void checkPlayServicesThenProceed() {
        GPServiceFragment.PlayServicesResult result = GPServiceFragment.checkPlayServices(Launcher.this);
        if (GPServiceFragment.PlayServicesResult.SHOW_DIALOG.equals(result)) {
            setupActionBar();
            if (playServiceFragment == null) {
                playServiceFragment = new GPServiceFragment();
                playServiceFragment.setListener(new GPServiceListener(this));
            }
            if (null == playServiceFragment.getDialog() || !playServiceFragment.getDialog().isShowing()) {
                playServiceFragment.show(getSupportFragmentManager(), "gpservice_tag");
                TrackingWrapper.trackScreen("Google Play開発者サービス無効", true);
            }
        } else {
            launchWebViewAndFinish();
        }
    }


    /**
     * Acts only on the launcher-view action with extra_app_init set to true. The stored unread
     * welcome id is marked seen in the database, then reset to 0. Every other intent is ignored.
     */
    public final void handleLaunchIntent(final Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.sonyericsson.androidapp.callevio.action.ACTION_LAUNCHER_VIEW")) {
                if (intent.getBooleanExtra("extra_app_init", false)) {
                    long notificationId = PreferencesUtil.getUnreadWelcomeId(this);
                    SQLiteHelper.getInstance(Launcher.this).markAsSeen(notificationId);
                    // Remove the welcome in shared preference
                    PreferencesUtil.setUnreadWelcomeId(this, 0);
                }
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        boolean result;
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed on both down and up, and the task is removed only on
                // up, so one press finishes once.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    // Handles Clear App by removing task from RecentApps
                    finishAndRemoveTask();
                }
                result = true;
                break;
            default:
                result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Already agreed goes straight to the play services check. Otherwise the stored UserAgree
     * entry is removed, ShowInitialUrl is set in the "SECampService" preferences and the agreement
     * fragment replaces the container. Any exception from the transaction is ignored.
     */
    public final void showAgreementScreen() {
        if (PreferencesUtil.isUserAgreed(this)) {
            // User has agreed before
            checkPlayServicesThenProceed();
        } else {
            // Reset the agreement state
            SharedPreferences.Editor editor = getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
            editor.remove("UserAgree");
            editor.apply();
            PreferencesUtil.setBooleanPreference(this, "SECampService", "ShowInitialUrl", true);

            if (null == agreementFragment) {
                LauncherScreenButtonListener buttonListener = new LauncherScreenButtonListener(this);
                AgreementScreenFragment fragment = new AgreementScreenFragment(0);
                fragment.screenSettingsProvider = buttonListener;
                fragment.screenSettings = screenSettings;
                agreementFragment = fragment;
            }

            FragmentManager fM = null;
            try {
                fM = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fM.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_agreement_screen, agreementFragment);

                fragmentTransaction.commit();

            } catch (Exception ignore) {

            }

            if (freshLaunch) {
                TrackingWrapper.trackScreen("規約同意（XS導線なし）", true);
            }
        }
    }

    @Override
    public final void onSuccess(final ConfigModel configs) {
        // The config callback can arrive after the activity has started finishing; it is then
        // dropped.
        if (isFinishing()) {
            return;
        }
        // A null config skips all storing, but the splash is still hidden and the agreement step
        // still runs.
        if (configs != null) {
            String termsUri = "";
            String privacyUri = "";
            TermsItem termsItem = configs.getTermsItem();
            // A missing terms item stores empty strings for both the terms URI and the privacy
            // URI.
            if (termsItem != null) {
                termsUri = configs.getTermsItem().getAppTermUrl();
                privacyUri = configs.getTermsItem().getPrivacyUrl();
            }
            PreferencesUtil.setTermsUri(this, termsUri);
            PreferencesUtil.setPrivacyUri(this, privacyUri);
            PreferencesUtil.setWebViewIncludeUrls(this, (ArrayList<String>) configs.getWebViewIncludeUrls());
            PreferencesUtil.setWebViewExcludeUrls(this, (ArrayList<String>) configs.getWebViewExcludeUrls());

            // Only the first bottom navigation item's URL is stored as TopPageUri; for items [A,
            // B], TopPageUri becomes A's destination. An empty list leaves the stored value
            // unchanged.
            int count = 0;
            for (BottomNaviItem item : configs.getBottomNavi()) {
                if (count == 0) {
                    //set first home url
                    String url = item.getDestUrl();
                    SharedPreferences.Editor editor = getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
                    editor.putString("TopPageUri", url);
                    editor.apply();
                }
                count++;
            }

            this.screenSettings = configs.getScreenSettings();

            // The target device catalog's non-empty initial URL overrides the defaults. With
            // defaults "x" and an empty target, "x" is stored; with both set, the target wins;
            // with neither, an empty string replaces the old value.
            String initialUrl = "";
            if (null != this.screenSettings) {

                ScreenSettingsItem defaults = this.screenSettings.getDefaults();
                if (null != defaults) {
                    UrlsItem urlsItem = defaults.getUrlsItem();
                    if (null != urlsItem && !TextUtils.isEmpty(urlsItem.getInitial())) {
                        initialUrl = urlsItem.getInitial();
                    }
                }

                ScreenSettingsItem target = this.screenSettings.getTargetDeviceCatalog();
                if (null != target) {
                    UrlsItem urlsItem = target.getUrlsItem();
                    if (null != urlsItem && !TextUtils.isEmpty(urlsItem.getInitial())) {
                        initialUrl = urlsItem.getInitial();
                    }
                }
            }

            // store the initial url
            SharedPreferences.Editor editor = getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
            editor.putString("InitialUrl", initialUrl);
            editor.apply();
        }
        splashLayout.setVisibility(View.GONE);
        // finally sets configLoaded even if showAgreementScreen throws, so a later onResume can
        // still advance.
        try {
            showAgreementScreen();
        } finally {
            configLoaded = true;
        }
    }

    @Override
    public final void onFailure() {
        // Uses the same finishing guard as onSuccess, then shows the config error dialog with the
        // shared retry handler; configLoaded stays false.
        if (isFinishing()) {
            return;
        }

        setupActionBar();

        if (null == retryClickListener) {
            retryClickListener = new DialogClickHandler(this, DEFAULT_FLAG);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.config_error_title);
        builder.setMessage(R.string.config_error_message);
        builder.setPositiveButton(R.string.button_ok, retryClickListener);
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.getMessage();
        } catch (RuntimeException e) {
            e.getMessage();
        }

        if (freshLaunch) {
            TrackingWrapper.trackScreen("コンフィグレーションエラー", true);
        }
    }

    public final void launchWebViewAndFinish() {
        // Push registration is started only when the app is not yet registered and push is
        // enabled.
        if (!PushRegister.getInstance().isRegistered(getApplicationContext())
                && PushRegister.getInstance().isPushEnabled(getApplicationContext())) {
            PushRegister.getInstance().register(getApplicationContext(), null);
        }

        Intent intent = new Intent(Launcher.this, WebViewActivity.class);
        intent.setAction("com.sonyericsson.androidapp.callevio.action.ACTION_WEB_VIEW");
        // NEW_TASK is needed because this activity's task is removed right after the web view
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String forwardUrl = null;
        String tmpUrl = null;
        Intent currentIntent = getIntent();
        // There are two URL sources, checked in order: an "xljapp" scheme intent carrying a "url"
        // extra, or an app link whose "url" query parameter holds it. Either one marks the web
        // view intent as coming from an external browser.
        if (currentIntent != null && currentIntent.getData() != null && currentIntent.hasExtra("url")
                && "xljapp".equals(currentIntent.getData().getScheme())) {
            tmpUrl = getIntent().getExtras().getString("url");
            intent.putExtra("extra_from_external_browser", true);
        } else if (isAppLinkIntent(getApplicationContext(), getIntent())) {
            try {
                // getQueryParameter throws UnsupportedOperationException for non-hierarchical
                // URIs; tmpUrl then stays null and nothing is forwarded.
                tmpUrl = getIntent().getData().getQueryParameter("url");
            } catch (UnsupportedOperationException e) {
                e.getMessage();
            }
            intent.putExtra("extra_from_external_browser", true);
        }
        if (!TextUtils.isEmpty(tmpUrl)) {
            String decodeUrl = "";
            try {
                // If decoding fails, decodeUrl stays empty and no url extra is added.
                decodeUrl = URLDecoder.decode(tmpUrl, "UTF-8");
            } catch (Exception e) {
                e.getMessage();
            }
            // A decoded URL of 3000 characters is cut to its first 2082; one of exactly 2083 is
            // kept whole.
            if (decodeUrl.length() > 2083) {
                decodeUrl = decodeUrl.substring(0, 2082);
            }
            forwardUrl = decodeUrl;
        }
        if (!TextUtils.isEmpty(forwardUrl)) {
            intent.putExtra("url", forwardUrl);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        BadgeWorker.scheduleBadgeUpdate(this);
        // The launcher removes its task after starting the web view, so it does not stay in
        // recents or the back stack.
        finishAndRemoveTask();
    }

    /**
     * Returns true only when the data URI has a non-empty host equal to the applink_host string
     * resource; a null intent or null data gives false.
     */
    public static boolean isAppLinkIntent(final Context context, final Intent intent) {
        if (intent != null) {
            Uri url = intent.getData();
            if (url != null) {
                String host = url.getHost();
                return !TextUtils.isEmpty(host) && host.equals(context.getString(R.string.applink_host));
            }
        }
        return false;
    }

    public final void fetchInstallReferrer() {
        // Once the "Referrer" flag is stored, the launch is tracked at once with an empty
        // referrer. Otherwise an InstallReferrerClient connection is started, and its listener
        // receives both this activity and the client.
        boolean lHasAlreadyReceivedReferrer = getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getBoolean("Referrer", false);
        if (lHasAlreadyReceivedReferrer) {
            trackLaunch("");
        } else {
            Context context = getApplicationContext();
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(context).build();
            mReferrerClient.startConnection(new InstallReferrerListener(this, mReferrerClient));
        }
    }

    public final void trackLaunch(final String referrer) {
        // Collect from the deep link URL (if there is any)
        Intent intent = getIntent();
        // The launch code is chosen in order: no intent or no extras gives "210000000000",
        // extra_app_init gives "110000000000", extra_promotion gives "510000000000", an app link
        // gives "610000000000" with its "s_tc" parameter, and anything else falls back to
        // "210000000000". An app link without extras therefore gets "210000000000".
        if (null == intent || null == getIntent().getExtras()) {
            TrackingWrapper.trackLaunch(this, "", "210000000000", referrer);
            return;
        }

        if (getIntent().getBooleanExtra("extra_app_init", false)) {
            // App initiative activity
            TrackingWrapper.trackLaunch(this, "", "110000000000", referrer);
        } else if (getIntent().getBooleanExtra("extra_promotion", false)) {
            // Launched from a promotion
            TrackingWrapper.trackLaunch(this, "", "510000000000", referrer);
        } else if (isAppLinkIntent(getApplicationContext(), getIntent())) {
            String trackingCode = "";
            try {
                trackingCode = getIntent().getData().getQueryParameter("s_tc");
            } catch (UnsupportedOperationException e) {
                e.getMessage();
            }
            TrackingWrapper.trackLaunch(this, trackingCode, "610000000000", referrer);
        } else {
            TrackingWrapper.trackLaunch(this, "", "210000000000", referrer);
        }
    }
}
