/*
 * Exposes getRoot for the setup wizard layout, which returns null instead of a GlifLayout.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import com.google.android.setupdesign.GlifLayout;

public final class LayoutSetupwizardBinding {

    public GlifLayout getRoot() {
        return null;
    }
}
