package com.sonyericsson.androidapp.callevio.model;

import K3.b_2;

import java.util.List;

/**
 * Settings for one device series: the models it covers, its button styles and its URLs.
 */
public class ScreenSettingsItem {
    @b_2("agree_button")
    private ButtonItem agreeButtonItem = null;
    @b_2("disagree_button")
    private ButtonItem disAgreeButtonItem = null;
    /**
     * Model names matched without case against Build.MODEL by ScreenSettings.
     */
    @b_2("models")
    private List<String> models = null;
    @b_2("push_button")
    private ButtonItem pushButtonItem = null;
    @b_2("re_agree_button")
    private ButtonItem reAgreeButtonItem = null;
    @b_2("re_disagree_button")
    private ButtonItem reDisAgreeButtonItem = null;
    @b_2("series")
    private String series;
    @b_2("urls")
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
