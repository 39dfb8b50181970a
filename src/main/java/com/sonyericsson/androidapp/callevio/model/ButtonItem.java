package com.sonyericsson.androidapp.callevio.model;

import K3.b_2;

/**
 * Button styling from the config; the colours are kept as raw strings.
 */
public class ButtonItem {
    @b_2("BackColor")
    private String backColor;
    @b_2("Text")
    private String text;
    @b_2("TextColor")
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

    public void setBackColor(String str) {
        this.backColor = str;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setTextColor(String str) {
        this.textColor = str;
    }
}
