/*
 * Gson-mapped set of four URL strings under the keys agree, initial, push and reagree, reached
 * through ScreenSettingsItem.getUrlsItem.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

public class UrlsItem {
    @SerializedName("agree")
    private String agree;
    @SerializedName("initial")
    private String initial;
    @SerializedName("push")
    private String push;
    @SerializedName("reagree")
    private String reagree;

    public String getAgree() {
        return this.agree;
    }

    public String getInitial() {
        return this.initial;
    }

    public String getPush() {
        return this.push;
    }

    public String getReagree() {
        return this.reagree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public void setReagree(String reagree) {
        this.reagree = reagree;
    }
}
