/*
 * Exposes getRoot for the button layout, which returns null instead of a View.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import android.view.View;

public final class ButtonLayoutBinding {

    public View getRoot() {
        return null;
    }
}
