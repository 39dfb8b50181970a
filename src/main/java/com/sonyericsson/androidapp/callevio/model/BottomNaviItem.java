/*
 * Gson-mapped entry of the bottom navigation config. It holds a label, an image URL, a destination
 * URL, the URLs listed under "activate_urls" and a raw visibility flag.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BottomNaviItem {
    @SerializedName("activate_urls")
    private List<String> activateUrls = null;
    @SerializedName("dest_url")
    private String destUrl;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("text")
    private String text;
    @SerializedName("view_flg")
    private String viewFlg;

    public List<String> getActivateUrls() {
        return this.activateUrls;
    }

    public String getDestUrl() {
        return this.destUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Boolean getIsViewFlg() {
        // Only the exact string "1" gives true; null, "0", "true" and " 1" all give false. The
        // result is never null.
        return Boolean.valueOf("1".equals(this.viewFlg));
    }

    public String getText() {
        return this.text;
    }

    public String getViewFlg() {
        return this.viewFlg;
    }

    public void setActivateUrls(List<String> activateUrls) {
        this.activateUrls = activateUrls;
    }

    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setViewFlg(String viewFlg) {
        this.viewFlg = viewFlg;
    }
}
