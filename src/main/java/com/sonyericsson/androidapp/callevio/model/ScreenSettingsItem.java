/*
 * Gson-mapped screen settings for one device series. It holds the model names it applies to,
 * button styles for the agree, disagree, push, re-agree and re-disagree buttons, and a set of
 * URLs. ScreenSettings uses this type both for its defaults and for each device catalog entry.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreenSettingsItem {
    @SerializedName("agree_button")
    private ButtonItem agreeButtonItem = null;
    @SerializedName("disagree_button")
    private ButtonItem disAgreeButtonItem = null;
    @SerializedName("models")
    private List<String> models = null;
    @SerializedName("push_button")
    private ButtonItem pushButtonItem = null;
    @SerializedName("re_agree_button")
    private ButtonItem reAgreeButtonItem = null;
    @SerializedName("re_disagree_button")
    private ButtonItem reDisAgreeButtonItem = null;
    @SerializedName("series")
    private String series;
    @SerializedName("urls")
    private UrlsItem urlsItem = null;

    public ButtonItem getAgreeButtonItem() {
        return this.agreeButtonItem;
    }

    public ButtonItem getDisAgreeButtonItem() {
        return this.disAgreeButtonItem;
    }

    public List<String> getModels() {
        return this.models;
    }

    public ButtonItem getPushButtonItem() {
        return this.pushButtonItem;
    }

    public ButtonItem getReAgreeButtonItem() {
        return this.reAgreeButtonItem;
    }

    public ButtonItem getReDisAgreeButtonItem() {
        return this.reDisAgreeButtonItem;
    }

    public String getSeries() {
        return this.series;
    }

    public UrlsItem getUrlsItem() {
        return this.urlsItem;
    }

    public void setAgreeButtonItem(ButtonItem agreeButtonItem) {
        this.agreeButtonItem = agreeButtonItem;
    }

    public void setDisAgreeButtonItem(ButtonItem disAgreeButtonItem) {
        this.disAgreeButtonItem = disAgreeButtonItem;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public void setPushButtonItem(ButtonItem pushButtonItem) {
        this.pushButtonItem = pushButtonItem;
    }

    public void setReAgreeButtonItem(ButtonItem reAgreeButtonItem) {
        this.reAgreeButtonItem = reAgreeButtonItem;
    }

    public void setReDisAgreeButtonItem(ButtonItem reDisAgreeButtonItem) {
        this.reDisAgreeButtonItem = reDisAgreeButtonItem;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setUrlsItem(UrlsItem urlsItem) {
        this.urlsItem = urlsItem;
    }
}
