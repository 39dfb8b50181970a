package com.sonyericsson.androidapp.callevio;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.sonyericsson.androidapp.callevio.model.BottomNaviItem;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;

import java.util.List;

/**
 * Bottom navigation taps. Menu items match the config's bottom navigation items by position: the
 * tapped item's destination loads in the WebView, with the bundled default config's destination
 * at the same position as fallback, and the tap is tracked.
 */
public final class BottomNavItemSelectedListener implements NavigationBarView.OnItemSelectedListener {

    public final WebViewActivity activity;

    public BottomNavItemSelectedListener(WebViewActivity activity) {
        this.activity = activity;
    }

    /** Destination URL of the item at the position, or null when there is none. */
    public static String destUrlAt(ConfigModel configs, int index) {
        if (configs == null || index < 0) {
            return null;
        }
        List<BottomNaviItem> items = configs.getBottomNavi();
        // A position past the end of the config's list gives null, so a menu with more items than
        // the config falls back to the default.
        return index < items.size() ? items.get(index).getDestUrl() : null;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        WebViewActivity activity = this.activity;
        Menu menu = activity.bottomNavigation.getMenu();
        // Stays -1 when no menu item has the tapped ID, so both URLs below are null.
        int index = -1;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == item.getItemId()) {
                index = i;
                break;
            }
        }
        String url = destUrlAt(activity.viewModel.getXlConfigs().getValue(), index);
        String fallbackUrl = destUrlAt(activity.viewModel.getXlDefaultConfigs().getValue(), index);
        // The URL that is tracked is the one that will load: the config's, or the default's when
        // the config's is empty.
        WebViewActivity.trackNaviTap(activity, String.valueOf(item.getTitle()), TextUtils.isEmpty(url) ? fallbackUrl : url);
        // loadUrl already tracks the page, so loadNaviUrl only records its name.
        WebViewActivity.loadNaviUrl(activity, url, fallbackUrl, false);
        return true;
    }
}
