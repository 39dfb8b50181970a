// Stand-in for the absent core of the push-registration (PRC) SDK: the PRC_PREFERENCE_V2
// preferences in which the SDK keeps its state.
package prc.client;

import android.content.Context;
import android.content.SharedPreferences;

public class PrcPreferences {
    public final SharedPreferences preferences;

    public PrcPreferences(Context context) {
        this.preferences = context.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE);
    }

    /** Returns the stored value, or "" when none is stored. */
    public final String getString(String key) {
        return preferences.getString(key, "");
    }

    public final void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
