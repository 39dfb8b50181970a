/*
 * Exposes getRoot for the welcome dialog, which returns null instead of a ScrollView.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import android.widget.ScrollView;

public final class DialogWelcomeBinding {

    public ScrollView getRoot() {
        return null;
    }
}
