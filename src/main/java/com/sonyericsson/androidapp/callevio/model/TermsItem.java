/*
 * Gson-mapped terms block with the app terms URL, the privacy policy URL and a revision date, each
 * kept as the raw JSON string.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

public class TermsItem {
    @SerializedName("app_term_url")
    private String appTermUrl;
    @SerializedName("privacy_url")
    private String privacyUrl;
    /**
     * The date is never parsed here, so its format is whatever the JSON supplies; an absent key
     * leaves it null.
     */
    @SerializedName("revision_date")
    private String revisionDate;

    public String getAppTermUrl() {
        return this.appTermUrl;
    }

    public String getPrivacyUrl() {
        return this.privacyUrl;
    }

    public String getRevisionDate() {
        return this.revisionDate;
    }

    public void setAppTermUrl(String appTermUrl) {
        this.appTermUrl = appTermUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setRevisionDate(String revisionDate) {
        this.revisionDate = revisionDate;
    }
}
