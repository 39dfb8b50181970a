/*
 * Resolves the URLs the app opens and decides which URLs fall under configured lists. Privacy,
 * terms and top-page addresses come from values stored in "PrefsLounge" when those values are
 * non-empty, and otherwise from a string resource or AssetsUtil's domain info. The matchers
 * compare either a URL's host against AssetsUtil's Adobe Target list, or a decoded WebView request
 * against the JSON lists written by PreferencesUtil. In both cases a "*" in an entry acts as a
 * wildcard; otherwise exact equality after trimming is required.
 */
package com.sonyericsson.androidapp.callevio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.androidapp.callevio.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * URIユーティリティ
 */
public final class URIUtil {

    /**
     * プライバシーポリシーのURIを取得
     *
     * @param context アプリのコンテキスト
     * @return プライバシーポリシー
     */
    public static Uri getPrivacyUri(Context context) {
        // A null context gives null rather than a default Uri.
        if (context == null) {
            return null;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        final String prefsUri =
                sharedPreferences.getString("PrivacyUri", "");

        Uri uri;
        // An unset or empty stored value falls back to the bundled privacy policy string resource.
        if (TextUtils.isEmpty(prefsUri)) {
            uri = Uri.parse(context.getString(R.string.se_xlj_privacy_policy_url));
        } else {
            uri = Uri.parse(prefsUri);
        }

        return uri;
    }

    /**
     * 利用規約のURIを取得
     *
     * @param context アプリのコンテキスト
     * @return 利用規約
     */
    public static Uri getTermsUri(Context context) {
        if (context == null) {
            return null;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        final String prefsUri =
                sharedPreferences.getString("TermsUri", "");

        Uri uri;
        // Same fallback rule as getPrivacyUri, using the terms resource.
        if (TextUtils.isEmpty(prefsUri)) {
            uri = Uri.parse(context.getString(R.string.se_xlj_terms_url));
        } else {
            uri = Uri.parse(prefsUri);
        }

        return uri;
    }

    /**
     * LoungeServiceのトップページURLを取得する
     *
     * @param context アプリのコンテキスト
     * @return LoungeServiceのトップページURL
     */
    public static String getTopPageUri(Context context) {
        if (context == null) {
            return "";
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        final String topPageUri =
                sharedPreferences.getString("TopPageUri", "");
        // An empty stored value is replaced by the secure domain URL from AssetsUtil's domain
        // info.
        return TextUtils.isEmpty(topPageUri) ?
                AssetsUtil.getDomainInfo(context).getSecureDomainUrl() : topPageUri;
    }

    /**
     * adobe.targetで解析対象であるURLか否かを返す
     *
     * @param context アプリのコンテキスト
     * @param url     URL
     * @return urlが解析対象のURLである場合は、trueを返す
     */
    public static boolean isAdobeTargetUrl(Context context, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        // Only the host is compared; scheme, path and query are ignored, and a URL with no host
        // never matches.
        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        List<String> urlList = AssetsUtil.getDomainInfo(context).getAdobeTargetUrls();
        for (String adobeTargetUrl : urlList) {
            if (TextUtils.isEmpty(adobeTargetUrl)) {
                continue;
            }
            // *はワイルドカードとして正規表現でホストと比較する
            if (adobeTargetUrl.contains("*")) {
                String regexUrl = adobeTargetUrl.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*");
                if (host.matches(regexUrl)) {
                    return true;
                }
            } else {
                // Without a wildcard the comparison is exact and case-sensitive after trimming
                // surrounding spaces.
                if (adobeTargetUrl.trim().equals(host.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * Web画面の比較対象となる除外URLリストに一致するかを判断する。
     *
     * @param context          アプリのコンテキスト
     * @param exclusionRequest WebViewから呼び出しの場合のURL(request)
     * @return 除外URLに一致する場合は true を返す
     */
    public static boolean isWebViewExcludeUrl(Context context, String exclusionRequest) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(exclusionRequest)) {
            return false;
        }

        String req;
        try {
            // The request is percent-decoded as UTF-8 before matching; a malformed escape makes
            // the method return false.
            req = URLDecoder.decode(exclusionRequest, "UTF-8");
        } catch (Exception e) {
            return false;
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        final String webviewExcludeUrls =
                sharedPreferences.getString("WebViewExcludeUrls", null);

        ArrayList<String> list = new ArrayList<>();
        // A missing key, which PreferencesUtil produces for a null or empty list, means no
        // patterns and therefore false.
        if (webviewExcludeUrls != null) {
            try {
                // The JSONArray constructor parses the whole string at once, so unparseable JSON
                // leaves the list empty rather than partly filled.
                final JSONArray jsonArray = new JSONArray(webviewExcludeUrls);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
            } catch (JSONException ignored) {
            }
        }

        for (String exclusionUrl : list) {
            if (TextUtils.isEmpty(exclusionUrl)) {
                continue;
            }
            // *はワイルドカードとして正規表現で比較する
            if (exclusionUrl.contains("*")) {
                String regexUrl = exclusionUrl.replaceAll("\\*", ".*");
                if (req.matches(regexUrl)) {
                    return true;
                }
            } else {
                if (exclusionUrl.trim().equals(req.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * Web画面の比較対象となる対象URLリストに一致するかを判断する。
     *
     * @param context  アプリのコンテキスト
     * @param inclusionRequest WebViewから呼び出しの場合のURL(request)
     * @return 対象URLに一致する場合は true を返す
     */
    public static boolean isWebViewIncludeUrl(Context context, String inclusionRequest) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(inclusionRequest)) {
            return false;
        }

        String req;
        try {
            // Decoding and list parsing work as in isWebViewExcludeUrl, here over the
            // WebViewIncludeUrls list.
            req = URLDecoder.decode(inclusionRequest, "UTF-8");
        } catch (Exception e) {
            return false;
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        final String webviewIncludeUrls =
                sharedPreferences.getString("WebViewIncludeUrls", null);

        ArrayList<String> list = new ArrayList<>();
        if (webviewIncludeUrls != null) {
            try {
                final JSONArray jsonArray = new JSONArray(webviewIncludeUrls);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
            } catch (JSONException ignored) {
            }
        }

        for (String inclusionUrl : list) {
            if (TextUtils.isEmpty(inclusionUrl)) {
                continue;
            }
            // *はワイルドカードとして正規表現で比較する
            if (inclusionUrl.contains("*")) {
                // Same wildcard rule as the exclude list: only * becomes .*, and the whole decoded
                // request must match.
                String regexUrl = inclusionUrl.replaceAll("\\*", ".*");
                if (req.matches(regexUrl)) {
                    return true;
                }
            } else {
                if (inclusionUrl.trim().equals(req.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
