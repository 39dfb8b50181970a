/*
 * Root of the Gson-mapped app configuration. It ties together bottom navigation items, per-device
 * screen settings, terms links, and include and exclude URL lists for the WebView. Every field
 * starts null, and each getter except getBottomNavi returns the field as stored, so callers must
 * handle null.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigModel {
    @SerializedName("bottom_navigation")
    private Map<String, BottomNaviItem> bottomNavi = null;
    @SerializedName("screen_settings")
    private ScreenSettings screenSettings = null;
    @SerializedName("terms")
    private TermsItem termsItem = null;
    @SerializedName("webview_exclude_urls")
    private List<String> webViewExcludeUrls = null;
    @SerializedName("webview_include_urls")
    private List<String> webViewIncludeUrls = null;

    public void setTermsItem(TermsItem termsItem) {
        this.termsItem = termsItem;
    }

    /**
     * Sets the screen settings.
     */
    public void setScreenSettings(ScreenSettings screenSettings) {
        this.screenSettings = screenSettings;
    }

    public List<BottomNaviItem> getBottomNavi() {
        // Builds a new list on each call, so callers can change it without touching the map,
        // though the items themselves are shared. A null or empty map gives an empty list, never
        // null. Order follows the map's iteration order; for example, {"a":A,"b":B} in an
        // insertion-ordered map gives [A, B].
        ArrayList arrayList = new ArrayList();
        Map<String, BottomNaviItem> map = this.bottomNavi;
        if (map != null) {
            if (map.size() == 0) {
                return arrayList;
            }
            for (BottomNaviItem bottomNaviItem : this.bottomNavi.values()) {
                arrayList.add(bottomNaviItem);
            }
            return arrayList;
        }
        return arrayList;
    }

    public ScreenSettings getScreenSettings() {
        return this.screenSettings;
    }

    public TermsItem getTermsItem() {
        return this.termsItem;
    }

    public List<String> getWebViewExcludeUrls() {
        return this.webViewExcludeUrls;
    }

    public List<String> getWebViewIncludeUrls() {
        return this.webViewIncludeUrls;
    }

    public void setBottomNavi(Map<String, BottomNaviItem> bottomNavi) {
        this.bottomNavi = bottomNavi;
    }

    public void setWebViewExcludeUrls(List<String> webViewExcludeUrls) {
        this.webViewExcludeUrls = webViewExcludeUrls;
    }

    public void setWebViewIncludeUrls(List<String> webViewIncludeUrls) {
        this.webViewIncludeUrls = webViewIncludeUrls;
    }
}
