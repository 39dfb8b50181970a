/*
 * Exposes getRoot for the bottom navigation bar, which returns null instead of a
 * BottomNavigationView.
 */
package com.sonyericsson.androidapp.callevio.databinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class LayoutBottomNaviBarBinding {

    public BottomNavigationView getRoot() {
        return null;
    }
}
