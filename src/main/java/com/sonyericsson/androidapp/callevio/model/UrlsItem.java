package com.sonyericsson.androidapp.callevio.model;

import K3.b_2;

/**
 * Page URLs for the initial, agree, re-agree and push screens; any of them is null when missing.
 */
public class UrlsItem {
    @b_2("agree")
    private String agree;
    @b_2("initial")
    private String initial;
    @b_2("push")
    private String push;
    @b_2("reagree")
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

    public void setAgree(String str) {
        this.agree = str;
    }

    public void setInitial(String str) {
        this.initial = str;
    }

    public void setPush(String str) {
        this.push = str;
    }

    public void setReagree(String str) {
        this.reagree = str;
    }
}
