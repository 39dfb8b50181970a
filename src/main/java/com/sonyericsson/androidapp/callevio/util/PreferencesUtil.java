/*
 * Reads and writes the app's small persistent settings, nearly all kept in the private
 * SharedPreferences file "PrefsLounge". These include consent flags, a generated user UUID, launch
 * counters, notification-permission prompt state, policy and terms URIs, and JSON-encoded URL
 * lists that URIUtil later reads back. One flag comes from the separate "SECampService" file, and
 * the XS device ID is held in an EncryptedSharedPreferences file opened on each access by
 * openSecurePreferences. Most methods accept a null context and then return a fixed default or
 * skip the write. Every write uses apply(), which updates the in-memory values at once and saves
 * to disk in the background.
 */
package com.sonyericsson.androidapp.callevio.util;

import androidx.security.crypto.MasterKey;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

import androidx.security.crypto.EncryptedSharedPreferences;

/**
 * Preference関連ユーティリティ
 */
public final class PreferencesUtil {

    /**
     * 保存されている Android ID のハッシュを取得
     *
     * @param context アプリのコンテキスト
     * @return Android ID のハッシュ
     */
    public static String getAndroidIdHash(Context context) {
        // A null context yields the empty string, the same value returned when no hash was ever
        // stored.
        if (context == null) {
            return "";
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        return sharedPreferences.getString("AndroidIdHash", "");
    }

    /**
     * POST_NOTIFICATIONS(ユーザがプッシュ許諾ダイアログでプッシュ通知の拒否された回数)
     *
     * @param context アプリのコンテキスト
     * @return プッシュ許諾ダイアログで拒否された回数
     */
    public static int getDenyCountOfPushPermission(Context context) {
        // Returns 0 both for a null context and before any denial has been counted; setDenyCountUp
        // is the writer.
        if (context == null) {
            return 0;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("DenyCountOfPushPermission", 0);
    }

    /**
     * SECampService の SE通知 のON/OFF設定を取得
     */
    public static boolean isSecSnfEnabled(Context context) {
        // Reads a different preferences file from the rest of this class. A null context and an
        // absent key both count as enabled.
        if (context == null) {
            return true;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SECampService", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("SECSnf", true);
    }

    /**
     * ユーザ固有のUUIDを取得する
     *
     * @param context アプリのコンテキスト
     * @return UUID
     */
    public static String getOrCreateUserUuid(Context context) {
        if (context == null) {
            return "";
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        // The first call stores a random UUID and returns it; later calls return the stored value,
        // so the ID stays the same until the app's data is cleared.
        if (sharedPreferences.contains("UserUUID")) {
            return sharedPreferences.getString("UserUUID", "");
        }

        // Version-4 random UUID in its 36-character text form.
        final String uuid = UUID.randomUUID().toString();
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserUUID", uuid);
        editor.apply();
        return uuid;
    }

    /**
     * 未読のウェルカム通知のIDを取得
     *
     * @param context アプリのコンテキスト
     * @return 未読のウェルカム通知のID
     */
    public static long getUnreadWelcomeId(Context context) {
        // 0 means either that no unread welcome notification has been recorded or that the context
        // is null. showNotification sets this value through setUnreadWelcomeId after inserting the
        // welcome row.
        if (context == null) {
            return 0;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("UnreadWelcomeId", 0);
    }

    /**
     * XS のデバイス ID を取得
     *
     * @return XS のデバイス ID
     */
    public static String getXsDeviceId(Context context) {
        if (context != null) {
            try {
                // A key-store or file error while opening the encrypted store, or a
                // NullPointerException, is swallowed and yields the empty string, the same as an
                // unset ID.
                final SharedPreferences sharedPreferences = openSecurePreferences(context);
                return sharedPreferences.getString("XSDeviceId", "");
            } catch (GeneralSecurityException ignored) {
            } catch (IOException ignored) {
            } catch (NullPointerException ignored) {
            }
        }
        return "";
    }

    /**
     * ユーザが同意済みか
     *
     * @param context アプリのコンテキスト
     * @return 同意している場合は true を返す
     */
    public static boolean isUserAgreed(Context context) {
        if (context == null) {
            return false;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        // Either of the two consent flags counts; setUserAgreed writes only UserAgree.
        return sharedPreferences.getBoolean("UserAgree", false) ||
                sharedPreferences.getBoolean("UserAgreeXS", false);
    }

    /**
     * 規約同意済みの規約改定日を保存
     *
     * @param context アプリのコンテキスト
     * @param date    同意を行った規約改定日
     */
    public static void setAgreementAcceptDate(Context context, String date) {
        if (context == null) {
            return;
        }

        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putString("AgreementAcceptDate", date);
        editor.apply();
    }

    /**
     * BooleanのPreferenceを設定する
     *
     * @param context        アプリのコンテキスト
     * @param preferenceName プレファレンス名
     * @param key            Preferencesに対してキー文字列
     * @param value          Boolean のセット値
     */
    public static void setBooleanPreference(Context context, String preferenceName, String key, boolean value) {
        // Writes to whichever preferences file preferenceName names, creating it on first use; a
        // null context makes the call a no-op.
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * RevisionDateを保存
     *
     * @param context アプリのコンテキスト
     * @param rev     RevisionDate
     */
    public static void setCompareRevisionDate(Context context, String rev) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putString("CompareRevisionDate", rev);
        editor.apply();
    }

    /**
     * プライバシーのURIを保存
     *
     * @param context アプリのコンテキスト
     * @param uri     プライバシーのURI
     */
    public static void setPrivacyUri(AppCompatActivity context, String uri) {
        // context must be non-null here. URIUtil.getPrivacyUri reads this value back and falls
        // back to a string resource when it is empty.
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putString("PrivacyUri", uri);
        editor.apply();
    }

    /**
     * 利用規約のURIを保存
     *
     * @param context アプリのコンテキスト
     * @param uri     利用規約のURI
     */
    public static void setTermsUri(AppCompatActivity context, String uri) {
        // context must be non-null here. URIUtil.getTermsUri reads this value back, using a string
        // resource instead when it is empty.
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putString("TermsUri", uri);
        editor.apply();
    }

    /**
     * 未読ウェルカム通知のIDを設定
     *
     * @param context アプリのコンテキスト
     * @param id      表示したウェルカム通知のID
     */
    public static void setUnreadWelcomeId(Context context, long id) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putLong("UnreadWelcomeId", id);
        editor.apply();
    }

    /***
     * Web画面の比較対象となる除外URLリストを設定する。
     *
     * @param context アプリのコンテキスト
     * @param list    webview画面に含めないURIのリスト, nullまたは空の場合は null を保存する。
     */
    public static void setWebViewExcludeUrls(AppCompatActivity context, ArrayList<String> list) {
        // context must be non-null here.
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        final JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                jsonArray.put(list.get(i));
            }

            // Passing null to putString removes the key, so a null or empty list leaves no stored
            // value, and the matcher then sees no patterns.
            if (!list.isEmpty()) {
                editor.putString("WebViewExcludeUrls", jsonArray.toString());
            } else {
                editor.putString("WebViewExcludeUrls", null);
            }
        } else {
            editor.putString("WebViewExcludeUrls", null);
        }
        editor.apply();
    }

    /***
     * Web画面の比較対象となる対象URLリストを設定する。
     *
     * @param context アプリのコンテキスト
     * @param list    webview画面に含めるURIのリスト
     *                nullまたは空の場合は null を保存する。
     */
    public static void setWebViewIncludeUrls(AppCompatActivity context, ArrayList<String> list) {
        // context must be non-null here. The list is encoded the same way as the exclude list and
        // read back by URIUtil.isWebViewIncludeUrl.
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        final JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                jsonArray.put(list.get(i));
            }

            if (!list.isEmpty()) {
                editor.putString("WebViewIncludeUrls", jsonArray.toString());
            } else {
                editor.putString("WebViewIncludeUrls", null);
            }
        } else {
            editor.putString("WebViewIncludeUrls", null);
        }
        editor.apply();
    }

    /** The encrypted store of the XS device ID, opened with the app's master key. */
    private static SharedPreferences openSecurePreferences(Context context) throws GeneralSecurityException, IOException {
        // The master key uses AES256_GCM. Preference names are encrypted with deterministic
        // AES256_SIV, so the same key name always maps to the same stored entry, and values use
        // AES256_GCM. The file name must stay the same for getXsDeviceId and setXsDeviceId to find
        // earlier values.
        final MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(context);
        masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
        return EncryptedSharedPreferences.create(context, "PrefsLoungeSecure", masterKeyBuilder.build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * XS のデバイス ID を設定
     *
     * @param deviceId XS に登録されたデバイス ID
     */
    public static void setXsDeviceId(Context context, String deviceId) {
        if (context != null) {
            try {
                // If opening the store fails, the ID is silently not saved, and getXsDeviceId
                // keeps returning the previous value or the empty string.
                final SharedPreferences sharedPreferences = openSecurePreferences(context);
                final SharedPreferences.Editor editor =
                        sharedPreferences.edit();
                editor.putString("XSDeviceId", deviceId);
                editor.apply();
            } catch (GeneralSecurityException ignored) {
            } catch (IOException ignored) {
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * 起動回数と起動時刻を記録する
     *
     * @param context アプリのコンテキスト
     */
    public static void recordLaunch(Context context) {
        // context must be non-null here. The counter is read, incremented and written back: a
        // missing LaunchCount counts as 0, so the first launch stores 1, and LaunchTime is stored
        // in epoch milliseconds.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        final int launchCount = sharedPreferences.getInt("LaunchCount", 0) + 1;
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("LaunchCount", launchCount);
        editor.putLong("LaunchTime",
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * プッシュ許諾ダイアログで拒否された回数を1増やす
     *
     * @param context アプリのコンテキスト
     */
    public static void setDenyCountUp(Context context) {
        // Reads the current count first (0 for a null context) and stores one more, e.g. 2 becomes
        // 3.
        int denyCount = getDenyCountOfPushPermission(context);
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putInt("DenyCountOfPushPermission", ++denyCount);
        editor.apply();
    }

    /**
     * 初回起動時プッシュダイアログ判定をオフにする
     *
     * @param context アプリのコンテキスト
     */
    public static void setOffFirstLaunchNotificationPermissionMessageDisplay(Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        // The key defaults to true, so the first call writes false, and later calls find false and
        // write nothing.
        if (sharedPreferences.getBoolean("PushPermissionMessageFirstLaunch", true)) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("PushPermissionMessageFirstLaunch", false);
            editor.apply();
        }
    }

    /**
     * referrerを処理済みにする
     *
     * @param context アプリのコンテキスト
     */
    public static void setReferrerHasBeenProcessed(Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        // Only ever set to true; no method in this class clears it.
        editor.putBoolean("Referrer", true);
        editor.apply();
    }

    /**
     * ユーザの同意を記録する
     *
     * @param context アプリのコンテキスト
     */
    public static void setUserAgreed(Context context) {
        if (context == null) {
            return;
        }
        // Delegates to setBooleanPreference on PrefsLounge, after which isUserAgreed returns true.
        setBooleanPreference(context, "PrefsLounge", "UserAgree", true);
    }
}
