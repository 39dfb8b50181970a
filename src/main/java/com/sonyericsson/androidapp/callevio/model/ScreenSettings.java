/*
 * Holds default screen settings and a catalog of per-device entries. It picks the catalog entry
 * whose model list names the running device's Build.MODEL.
 */
package com.sonyericsson.androidapp.callevio.model;

import com.google.gson.annotations.SerializedName;

import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class ScreenSettings {
    @SerializedName("defaults")
    private ScreenSettingsItem defaults = null;
    @SerializedName("device_catalog")
    private List<ScreenSettingsItem> deviceCatalogList = null;

    public ScreenSettingsItem getDefaults() {
        return this.defaults;
    }

    public List<ScreenSettingsItem> getDeviceCatalogList() {
        return this.deviceCatalogList;
    }

    /**
     * Returns the first entry in list order with a model equal to Build.MODEL, ignoring case, so
     * an earlier entry wins when two list the same model. For example, models ["abc-1"] matches
     * Build.MODEL "ABC-1". A null catalog, null model lists and null or empty model strings are
     * skipped. If nothing matches, it returns null and does not fall back to defaults.
     */
    public ScreenSettingsItem getTargetDeviceCatalog() {
        List<ScreenSettingsItem> list = this.deviceCatalogList;
        if (list != null) {
            for (ScreenSettingsItem screenSettingsItem : list) {
                List<String> models = screenSettingsItem.getModels();
                if (models != null) {
                    Iterator<String> it = models.iterator();
                    while (it.hasNext()) {
                        String model = it.next();
                        if (!TextUtils.isEmpty(model) && model.equalsIgnoreCase(Build.MODEL)) {
                            return screenSettingsItem;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    public void setDefaults(ScreenSettingsItem defaults) {
        this.defaults = defaults;
    }

    public void setDeviceCatalogList(List<ScreenSettingsItem> deviceCatalogList) {
        this.deviceCatalogList = deviceCatalogList;
    }
}
