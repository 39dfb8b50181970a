package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Settings for one device series: the models it covers, its button styles and its URLs.
 */
public class ScreenSettingsItem {
    @SerializedName("agree_button")
    private ButtonItem agreeButtonItem = null;
    @SerializedName("disagree_button")
    private ButtonItem disAgreeButtonItem = null;
    /**
     * Model names matched without case against Build.MODEL by ScreenSettings.
     */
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

    public void setAgreeButtonItem(ButtonItem buttonItem) {
        this.agreeButtonItem = buttonItem;
    }

    public void setDisAgreeButtonItem(ButtonItem buttonItem) {
        this.disAgreeButtonItem = buttonItem;
    }

    public void setModels(List<String> list) {
        this.models = list;
    }

    public void setPushButtonItem(ButtonItem buttonItem) {
        this.pushButtonItem = buttonItem;
    }

    public void setReAgreeButtonItem(ButtonItem buttonItem) {
        this.reAgreeButtonItem = buttonItem;
    }

    public void setReDisAgreeButtonItem(ButtonItem buttonItem) {
        this.reDisAgreeButtonItem = buttonItem;
    }

    public void setSeries(String str) {
        this.series = str;
    }

    public void setUrlsItem(UrlsItem urlsItem) {
        this.urlsItem = urlsItem;
    }
}
