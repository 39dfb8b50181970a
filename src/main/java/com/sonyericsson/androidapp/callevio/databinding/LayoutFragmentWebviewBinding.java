/*
 * Exposes getRoot for the web view fragment, which returns null instead of a RelativeLayout.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import android.widget.RelativeLayout;

public final class LayoutFragmentWebviewBinding {

    public RelativeLayout getRoot() {
        return null;
    }
}
