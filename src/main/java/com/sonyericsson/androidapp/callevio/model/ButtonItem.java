/*
 * Gson-mapped button style with text, text colour and background colour. It reads capitalised JSON
 * keys, unlike the snake_case keys of the other config classes.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

public class ButtonItem {
    @SerializedName("BackColor")
    private String backColor;
    @SerializedName("Text")
    private String text;
    @SerializedName("TextColor")
    private String textColor;

    public String getBackColor() {
        return this.backColor;
    }

    public String getText() {
        return this.text;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
