/*
 * Exposes getRoot for the Play services fragment, which returns null instead of a LinearLayout.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import android.widget.LinearLayout;

public final class LayoutFragmentGpserviceBinding {

    public LinearLayout getRoot() {
        return null;
    }
}
