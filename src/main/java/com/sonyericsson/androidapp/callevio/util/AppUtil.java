/*
 * Gathers static helpers for intents, agreement state, device identity and networking. Intent
 * checks classify incoming VIEW and web-view intents, and getUrlFromIntent builds on
 * isFromExternalBrowser to choose the page to load. Agreement state lives in the "PrefsLounge"
 * preferences: isRevisionDateNewer compares a yyyyMMdd string with the stored CompareRevisionDate,
 * and clearAgreementState removes that key and the agreement keys, cancels notifications and
 * re-checks push registration. Device values are read from system properties by reflection, with
 * failures mapped to empty strings or false, and canSendAdId depends on isLegacyDevice.
 */
package com.sonyericsson.androidapp.callevio.util;

import kotlin.coroutines.EmptyCoroutineContext;

import app.common.ServiceDispatcher;

import androidx.core.app.NotificationManagerCompat;

import app.net.RegistrationChecker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.Toast;

import prc.client.PrcClient;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.PushRegister;

import java.io.Closeable;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AppUtil {
    public static boolean isNotificationPermissionIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Only VIEW intents can match; any other action, including a null one, gives false because
        // equals is called on the constant.
        if (!"android.intent.action.VIEW".equals(intent.getAction())) {
            return false;
        }
        // A VIEW intent with no data gives false.
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String scheme = data.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        if (!"xlapp".equals(scheme)) {
            return false;
        }
        String host = data.getHost();
        return !TextUtils.isEmpty(host) && "notification_permission_request".equals(host);
    }

    /**
     * Returns true when value is a valid yyyyMMdd calendar date and either no CompareRevisionDate
     * is stored or value is numerically greater than it; empty or invalid input gives false.
     */
    public static boolean isRevisionDateNewer(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            boolean valid = false;
            try {
                // Non-lenient parsing rejects a day past the month's end, and the round-trip
                // equality rejects eight digits followed by extra characters, since parse stops
                // early and the re-formatted string then differs.
                valid = format.format(format.parse(value)).equals(value);
            } catch (ParseException ignored) {
            }
            if (valid) {
                String existing = "";
                // With nothing stored, or a null context, the check is skipped and the method
                // falls through to return true.
                if (!TextUtils.isEmpty(context == null ? "" :
                        context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE)
                                .getString("CompareRevisionDate", ""))) {
                    try {
                        int newValue = Integer.parseInt(value);
                        if (context != null) {
                            existing = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE)
                                    .getString("CompareRevisionDate", "");
                        }
                        // As integers, a later yyyyMMdd date is always the larger number; a
                        // non-numeric stored value throws and is caught below as false.
                        return newValue > Integer.parseInt(existing);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Resets agreement by cancelling notifications, clearing three preference keys and, if push is
     * registered, launching a registration check.
     */
    public static void clearAgreementState(Context context) {
        ArrayList<Long> ids = null;
        // Collects ids of m_notification rows whose cur_status is 0.
        Cursor cursor = SQLiteHelper.getInstance(context).getReadableDatabase().query(
                "m_notification", new String[]{"_id"}, "cur_status = ?",
                new String[]{String.valueOf(0)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ids = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
                }
            }
            cursor.close();
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (ids != null && !ids.isEmpty()) {
            for (long notificationId : ids) {
                // Each row id is used as the notification id, narrowed to int, with a null tag.
                notificationManager.cancel(null, (int) notificationId);
            }
        } else {
            // When the query returned null or no rows, every notification of the app is cancelled
            // instead.
            notificationManager.cancelAll();
        }
        // This fixed id is cancelled in both branches.
        NotificationManagerCompat.from(context).cancel(null, 95111210);
        context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit().remove("UserAgree").apply();
        context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit().remove("AgreementAcceptDate").apply();
        context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit().remove("CompareRevisionDate").apply();
        if (PushRegister.getInstance().isRegistered(context)) {
            PushRegister pushRegister = PushRegister.getInstance();
            // initialize must run before registerClient is read, because the launch below
            // dereferences its scope.
            if (PushRegister.registerClient == null) {
                pushRegister.initialize(context);
            }
            PrcClient registerClient = PushRegister.registerClient;
            ServiceDispatcher dispatcher = new ServiceDispatcher(8);
            // The check runs as a coroutine in the client's scope, so this method returns before
            // it finishes.
            BuildersKt.launch(registerClient.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new RegistrationChecker(registerClient, dispatcher, null, 0));
        }
    }

    /**
     * Null is ignored and IOException from close is swallowed; other exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String formatIso8601(long value) {
        // Uses the default locale and time zone; XXX renders the offset like +09:00, or Z at UTC.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()).format(new Date(value));
    }

    /**
     * Throws if text is null.
     */
    public static SpannableString toSpannable(String text) {
        return new SpannableString(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }

    public static boolean isFromExternalBrowser(Intent intent) {
        // All four conditions must hold; a missing extra counts as false.
        return intent != null
                && intent.getAction() != null
                && intent.getAction().equals("com.sonyericsson.androidapp.callevio.action.ACTION_WEB_VIEW")
                && intent.getBooleanExtra("extra_from_external_browser", false);
    }

    public static String getCustomerId() {
        try {
            // Reads a system property through reflection on android.os.SystemProperties with "" as
            // the default; any reflection failure also gives "".
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class)
                    .invoke(systemProperties, "ro.oem.key1", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getProductName() {
        try {
            // Same reflective lookup as getCustomerId, for a different property.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class)
                    .invoke(systemProperties, "ro.semc.product.name", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatCurrentDate(String pattern) {
        // Uses the default locale; an invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException.
        DateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /**
     * External-browser intents yield their url extra, or the top page when URIUtil rejects it for
     * the web view; ACTION_VIEW intents yield their data string; anything else gives "".
     */
    public static String getUrlFromIntent(Context context, Intent intent) {
        if (isFromExternalBrowser(intent)) {
            // Extras exist here because isFromExternalBrowser found a true boolean extra; a
            // missing url extra comes back null and is passed on to URIUtil.
            String url = intent.getExtras().getString("url");
            if (!URIUtil.isWebViewIncludeUrl(context, url)) {
                return URIUtil.getTopPageUri(context);
            }
            return url;
        }
        if (intent != null
                && intent.getAction() != null
                && intent.getData() != null
                && "com.sonyericsson.androidapp.callevio.action.ACTION_VIEW".equals(intent.getAction())) {
            String dataString = intent.getData().toString();
            if (!dataString.isEmpty()) {
                return dataString;
            }
        }
        return "";
    }

    // Reads the ID from the FSMC agreement provider when it exists, otherwise from the
    // Xperia services provider, keeping the last known value in preferences.
    public static String getXperiaId(ContentResolver resolver, Context context) {
        // The FSMC provider is queried once only to detect it; a non-null cursor marks it present.
        boolean hasFsmcProvider = false;
        String xperiaId = null;
        Cursor probeCursor = null;
        try {
            probeCursor = resolver.query(
                    Uri.parse("content://jp.co.sony.mc.xperiaservices.provider/xperia_id_fsmc_agreement/JP"),
                    null, null, null, null);
            if (probeCursor != null) {
                hasFsmcProvider = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (probeCursor != null) {
                probeCursor.close();
            }
        }
        // When the FSMC provider exists its value is returned as read, possibly null, and the
        // saved preference is neither read nor updated.
        if (hasFsmcProvider) {
            Cursor fsmcCursor = null;
            try {
                fsmcCursor = resolver.query(
                        Uri.parse("content://jp.co.sony.mc.xperiaservices.provider/xperia_id_fsmc_agreement/JP"),
                        null, null, null, null);
                if (fsmcCursor != null && fsmcCursor.moveToFirst()) {
                    xperiaId = fsmcCursor.getString(fsmcCursor.getColumnIndex("xperia_id_fsmc"));
                }
            } catch (Exception ignored) {
            } finally {
                if (fsmcCursor != null) {
                    fsmcCursor.close();
                }
            }
            return xperiaId;
        }
        Cursor servicesCursor = null;
        try {
            servicesCursor = resolver.query(
                    Uri.parse("content://com.sonymobile.xperiaservices.provider/xperia_services_id"),
                    null, null, null, null);
            if (servicesCursor != null && servicesCursor.moveToFirst()) {
                xperiaId = servicesCursor.getString(servicesCursor.getColumnIndex("xs_android_id"));
            }
        } catch (Exception ignored) {
        } finally {
            if (servicesCursor != null) {
                servicesCursor.close();
            }
        }
        // A non-empty ID from the services provider is saved when none is stored or it differs;
        // otherwise the stored ID is returned, which may itself be empty.
        if (!TextUtils.isEmpty(xperiaId)) {
            String savedId = PreferencesUtil.getXsDeviceId(context);
            if (TextUtils.isEmpty(savedId)) {
                PreferencesUtil.setXsDeviceId(context, xperiaId);
            } else if (!xperiaId.equals(savedId)) {
                PreferencesUtil.setXsDeviceId(context, xperiaId);
            }
        } else {
            xperiaId = PreferencesUtil.getXsDeviceId(context);
        }
        return xperiaId;
    }

    /**
     * Returns true when ro.semc.product.device sorts after "H84" by String.compareTo: "H84" or an
     * empty value gives false, while "H85" or "H840" gives true.
     */
    public static boolean isLegacyDevice() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String device = (String) systemProperties.getMethod("get", String.class, String.class)
                    .invoke(systemProperties, "ro.semc.product.device", "");
            if ("H84".compareTo(device) < 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The advertising ID is sent only while the device's analytics setting
     * "somc.google_analytics_enabled" is on (absent counts as on), the same setting that adds
     * " ADCflagoff" to the web view's user agent; as there, the setting is read only when
     * isLegacyDevice is false.
     */
    public static boolean canSendAdId(Context context) {
        // Devices where isLegacyDevice is true allow sending without reading the setting.
        if (isLegacyDevice()) {
            return true;
        }
        // Any stored value other than 1, such as 0, disallows sending.
        return Settings.System.getInt(context.getContentResolver(), "somc.google_analytics_enabled", 1) == 1;
    }

    /**
     * A null context, a missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            Network network = connectivityManager.getActiveNetwork();
            // getNetworkCapabilities returns null when there is no active network, so a null
            // result means offline.
            return connectivityManager.getNetworkCapabilities(network) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens uri in another app; null context or uri is ignored, and a no_browser_app toast is
     * shown when nothing can handle it.
     */
    public static void openUri(Context context, Uri uri) {
        if (context == null) {
            return;
        }
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolution first avoids ActivityNotFoundException; the catch below covers a
        // resolved activity that refuses the launch.
        if (context.getPackageManager() == null || intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, R.string.no_browser_app, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.no_browser_app, Toast.LENGTH_SHORT).show();
        }
    }
}
