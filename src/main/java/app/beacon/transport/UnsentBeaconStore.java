package app.beacon.transport;

import G0.u_2;

import P.j_2;

import android.content.Context;

import d4.o_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnsentBeaconStore extends j_2 {
    public static final Object LOCK = new Object();

    public UnsentBeaconStore(Context context, int variant) {
        super(context);
        o4.h.e(context, "context");
    }

    /**
     * Adding a beacon rewrites the whole stored list; load, append, sort and store all run under
     * LOCK so concurrent saves cannot lose entries.
     */
    public void saveBeacon(BeaconInfo beaconInfo) {
        try {
            o4.h.e(beaconInfo, "beaconInfo");
            Object obj = LOCK;
            synchronized (obj) {
                List<BeaconInfo> arrayList = new ArrayList<>();
                arrayList.addAll(loadBeacons());
                arrayList.add(beaconInfo);
                // The size check is repeated inside; sorting is skipped for zero or one item.
                if (arrayList.size() > 1) {
                    I.g_2 comparator = new I.g_2(2);
                    if (arrayList.size() > 1) {
                        Collections.sort(arrayList, comparator);
                    }
                }
                // Only the first 10 beacons after sorting are kept; the rest are dropped.
                if (arrayList.size() > 10) {
                    arrayList = arrayList.subList(0, 10);
                }
                ArrayList arrayList2 = new ArrayList(d4.h.a0(arrayList));
                Iterator<BeaconInfo> it = arrayList.iterator();
                while (it.hasNext()) {
                    arrayList2.add(((BeaconInfo) it.next()).toJson());
                }
                JSONArray jSONArray = new JSONArray(arrayList2);
                JSONObject jSONObject = new JSONObject();
                // Stored as {"logs": [...]}, the shape loadBeacons expects.
                jSONObject.put("logs", jSONArray);
                String string = jSONObject.toString();
                o4.h.d(string, "jsonObject.toString()");
                c("unsent_beacons", string);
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
                String stored = a("unsent_beacons");
                if (stored.length() == 0) {
                    return o_2.b;
                }
                JSONObject jSONObject = new JSONObject(stored);
                if (!jSONObject.has("logs")) {
                    return o_2.b;
                }
                JSONArray jSONArray = jSONObject.getJSONArray("logs");
                if (jSONArray.length() == 0) {
                    return o_2.b;
                }
                ArrayList arrayList = new ArrayList();
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jSONArray.getJSONObject(i);
                    o4.h.d(item, "item");
                    // Items that cannot be converted come back null and are skipped rather than
                    // failing the load.
                    BeaconInfo beaconInfo = u_2.a(item);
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
