package app.beacon.transport;

import prc.client.PrcPreferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class UnsentBeaconStore extends PrcPreferences {
    public static final Object LOCK = new Object();

    public UnsentBeaconStore(Context context, int variant) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Adding a beacon rewrites the whole stored list; load, append, sort and store all run under
     * LOCK so concurrent saves cannot lose entries.
     */
    public void saveBeacon(BeaconInfo beaconInfo) {
        try {
            Intrinsics.checkNotNullParameter(beaconInfo, "beaconInfo");
            Object obj = LOCK;
            synchronized (obj) {
                List<BeaconInfo> arrayList = new ArrayList<>();
                arrayList.addAll(loadBeacons());
                arrayList.add(beaconInfo);
                // The size check is repeated inside; sorting is skipped for zero or one item.
                if (arrayList.size() > 1) {
                    Comparator<BeaconInfo> comparator = (first, second) -> second.date.compareTo(first.date);
                    if (arrayList.size() > 1) {
                        Collections.sort(arrayList, comparator);
                    }
                }
                // Only the first 10 beacons after sorting are kept; the rest are dropped.
                if (arrayList.size() > 10) {
                    arrayList = arrayList.subList(0, 10);
                }
                ArrayList arrayList2 = new ArrayList(arrayList.size());
                Iterator<BeaconInfo> it = arrayList.iterator();
                while (it.hasNext()) {
                    arrayList2.add(((BeaconInfo) it.next()).toJson());
                }
                JSONArray jSONArray = new JSONArray(arrayList2);
                JSONObject jSONObject = new JSONObject();
                // Stored as {"logs": [...]}, the shape loadBeacons expects.
                jSONObject.put("logs", jSONArray);
                String string = jSONObject.toString();
                Intrinsics.checkNotNullExpressionValue(string, "jsonObject.toString()");
                putString("unsent_beacons", string);
            }
        } catch (JSONException e) {
            // JSONException is rethrown as is, despite not being declared.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Empty storage, a missing "logs" key and an empty array all yield the same shared empty list.
     */
    public List loadBeacons() {
        try {
            synchronized (LOCK) {
                String stored = getString("unsent_beacons");
                if (stored.length() == 0) {
                    return Collections.EMPTY_LIST;
                }
                JSONObject jSONObject = new JSONObject(stored);
                if (!jSONObject.has("logs")) {
                    return Collections.EMPTY_LIST;
                }
                JSONArray jSONArray = jSONObject.getJSONArray("logs");
                if (jSONArray.length() == 0) {
                    return Collections.EMPTY_LIST;
                }
                ArrayList arrayList = new ArrayList();
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jSONArray.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(item, "item");
                    // Items that cannot be converted come back null and are skipped rather than
                    // failing the load.
                    BeaconInfo beaconInfo = BeaconInfo.fromJson(item);
                    if (beaconInfo != null) {
                        arrayList.add(beaconInfo);
                    }
                }
                return arrayList;
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
