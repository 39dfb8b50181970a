/*
 * Exposes getRoot for the action bar layout, which returns null instead of a RelativeLayout.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import android.widget.RelativeLayout;

public final class ActionBarBinding {

    public RelativeLayout getRoot() {
        return null;
    }
}
