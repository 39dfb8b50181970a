/*
 * Keeps up to ten unsent beacons as one JSON string of the form {"logs": [...]} under the
 * unsent_beacons preference key. saveBeacon loads the current list, adds a beacon, keeps the ten
 * newest by date and writes the whole list back. loadBeacons parses that string and skips entries
 * that cannot be read. Both methods hold the static LOCK, which other code also takes to read and
 * clear the store as one step.
 */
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
    /**
     * This lock is shared by every instance, so separate UnsentBeaconStore objects on the same
     * preferences do not interleave a read and a write.
     */
    public static final Object LOCK = new Object();

    public UnsentBeaconStore(Context context, int variant) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public void saveBeacon(BeaconInfo beaconInfo) {
        try {
            Intrinsics.checkNotNullParameter(beaconInfo, "beaconInfo");
            Object lock = LOCK;
            synchronized (lock) {
                // The result is copied into a new ArrayList because loadBeacons may return the
                // immutable EMPTY_LIST, which would reject add.
                List<BeaconInfo> beacons = new ArrayList<>();
                beacons.addAll(loadBeacons());
                beacons.add(beaconInfo);
                if (beacons.size() > 1) {
                    // The list is sorted newest first: the comparator compares second's date with
                    // first's, so the later date sorts earlier.
                    Comparator<BeaconInfo> comparator = (first, second) -> second.date.compareTo(first.date);
                    if (beacons.size() > 1) {
                        Collections.sort(beacons, comparator);
                    }
                }
                // With ten stored beacons and one new beacon, the oldest of the eleven is dropped,
                // and that can be the new beacon if its date is older than all the others.
                if (beacons.size() > 10) {
                    beacons = beacons.subList(0, 10);
                }
                ArrayList beaconJsons = new ArrayList(beacons.size());
                Iterator<BeaconInfo> it = beacons.iterator();
                while (it.hasNext()) {
                    beaconJsons.add(((BeaconInfo) it.next()).toJson());
                }
                JSONArray logs = new JSONArray(beaconJsons);
                JSONObject json = new JSONObject();
                json.put("logs", logs);
                String stored = json.toString();
                Intrinsics.checkNotNullExpressionValue(stored, "jsonObject.toString()");
                // The whole list is rewritten each time, so the stored string always matches the
                // trimmed and sorted list.
                putString("unsent_beacons", stored);
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    public List loadBeacons() {
        try {
            synchronized (LOCK) {
                String stored = getString("unsent_beacons");
                // An empty value, which is how the store is cleared, means there are no beacons.
                if (stored.length() == 0) {
                    return Collections.EMPTY_LIST;
                }
                JSONObject json = new JSONObject(stored);
                if (!json.has("logs")) {
                    return Collections.EMPTY_LIST;
                }
                JSONArray logs = json.getJSONArray("logs");
                if (logs.length() == 0) {
                    return Collections.EMPTY_LIST;
                }
                ArrayList beacons = new ArrayList();
                int length = logs.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = logs.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(item, "item");
                    // Items that fromJson rejects are left out rather than failing the whole load.
                    BeaconInfo beaconInfo = BeaconInfo.fromJson(item);
                    if (beaconInfo != null) {
                        beacons.add(beaconInfo);
                    }
                }
                return beacons;
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original checked exception is thrown
        // unchanged; the return type only lets callers write throw at the call site.
        throw (T) thrown;
    }
}
