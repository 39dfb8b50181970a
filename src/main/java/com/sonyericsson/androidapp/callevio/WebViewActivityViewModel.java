package com.sonyericsson.androidapp.callevio;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sonyericsson.androidapp.callevio.model.BottomNaviItem;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;

import java.util.List;

/**
 * State of WebViewActivity that outlives a configuration change: the remote and the bundled
 * default configuration, the loading state of the bottom navigation icons, the bottom navigation
 * item to check for the page being loaded, and a deep link that waits for the next config fetch.
 */
public class WebViewActivityViewModel extends ViewModel {

    /**
     * Both are written through setValue, so their setters must run on the main thread.
     */
    public final MutableLiveData<ConfigModel> xlConfigs = new MutableLiveData<>();
    public final MutableLiveData<ConfigModel> xlDefaultConfigs = new MutableLiveData<>();

    /**
     * One slot per bottom navigation item, in config order: null until the item's icon has been
     * handled, then whether it loaded.
     */
    public final MutableLiveData<List<Boolean>> naviIcons = new MutableLiveData<>();

    /** Number of bottom navigation items in the current config. */
    public int naviItemCount = 0;

    /** Number of items whose icon has been handled (loaded, failed or without an image URL). */
    public int naviIconLoadCount = 0;

    public final MutableLiveData<String> goUpdateNavi = new MutableLiveData<>();
    public final MutableLiveData<Integer> checkBottomNavi = new MutableLiveData<>();

    public boolean fromOnNewIntentRoute = false;
    public String targetUri = null;

    public LiveData<ConfigModel> getXlConfigs() {
        return xlConfigs;
    }

    /**
     * A new config starts a new round of icon loading, sized to its bottom navigation items.
     */
    public void setXlConfigs(ConfigModel configs) {
        // A null config counts as zero items.
        naviItemCount = configs == null ? 0 : configs.getBottomNavi().size();
        // Reset before the config is published, so icon loads started by observers count from
        // zero.
        naviIconLoadCount = 0;
        xlConfigs.setValue(configs);
    }

    public LiveData<ConfigModel> getXlDefaultConfigs() {
        return xlDefaultConfigs;
    }

    public void setXlDefaultConfigs(ConfigModel configs) {
        xlDefaultConfigs.setValue(configs);
    }

    /**
     * Records the icon state of one item. When every item has been handled, goUpdateNavi gets
     * "SUCCESS", or "FAIL:" followed by the positions whose icon did not load.
     */
    public void updateIconState(int index, boolean loaded) {
        List<Boolean> states = naviIcons.getValue();
        // A missing list or an out-of-range position is skipped, but the count check below still
        // runs.
        if (states != null && index >= 0 && index < states.size()) {
            states.set(index, loaded);
            // The same list is published again so that observers see the changed slot.
            naviIcons.setValue(states);
        }
        // The check is equality, not >=: the result is published once, when the last item is
        // handled, and later callbacks publish nothing.
        if (naviIconLoadCount == naviItemCount) {
            StringBuilder failed = new StringBuilder();
            if (states != null) {
                for (int i = 0; i < states.size(); i++) {
                    // Null slots, not yet handled, do not count as failed.
                    if (Boolean.FALSE.equals(states.get(i))) {
                        // For example, items 1 and 3 failing gives "FAIL:1,3".
                        failed.append(failed.length() == 0 ? "" : ",").append(i);
                    }
                }
            }
            goUpdateNavi.setValue(failed.length() == 0 ? "SUCCESS" : "FAIL:" + failed);
        }
    }

    public LiveData<String> getGoUpdateNavi() {
        return goUpdateNavi;
    }

    public LiveData<Integer> getCheckBottomNavi() {
        return checkBottomNavi;
    }

    /**
     * Checks the first bottom navigation item whose activate_urls match the URL. "*" in an
     * activate URL is a wildcard, as in the WebView include and exclude lists. Nothing changes when
     * no item matches.
     */
    public void setCheckBottomNavi(String url) {
        ConfigModel configs = xlConfigs.getValue();
        if (configs == null || TextUtils.isEmpty(url)) {
            return;
        }
        // index counts every item, including those without activate URLs, so it stays equal to the
        // item's position.
        int index = 0;
        for (BottomNaviItem item : configs.getBottomNavi()) {
            List<String> activateUrls = item.getActivateUrls();
            if (activateUrls != null) {
                for (String activateUrl : activateUrls) {
                    if (TextUtils.isEmpty(activateUrl)) {
                        continue;
                    }
                    boolean matches = activateUrl.contains("*")
                            ? url.matches(activateUrl.replaceAll("\\*", ".*"))
                            : activateUrl.trim().equals(url.trim());
                    if (matches) {
                        checkBottomNavi.setValue(index);
                        return;
                    }
                }
            }
            index++;
        }
    }

    public boolean getFromOnNewIntentRoute() {
        return fromOnNewIntentRoute;
    }

    public void setFromOnNewIntentRoute(Boolean fromOnNewIntentRoute) {
        // A null Boolean counts as false.
        this.fromOnNewIntentRoute = Boolean.TRUE.equals(fromOnNewIntentRoute);
    }

    /** The stored deep link, or null when none is stored. */
    public Uri getTargetUri() {
        return targetUri == null ? null : Uri.parse(targetUri);
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }
}
