/*
 * Represents one beacon (token, message id, action id, free-form parameters and a timestamp) and
 * converts it to and from a flat JSONObject. toJson writes fixed keys starting with x-prc- and
 * then each parameter at the same level. fromJson reverses this, treating every key without that
 * prefix as a parameter and returning null for any object it cannot read.
 */
package app.beacon.transport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import prc.beacon.MessageId;

public final class BeaconInfo {
    public final int actionId;
    public final Date date;
    public final MessageId messageId;
    public final Map parameters;
    public final String token;

    public BeaconInfo(String token, MessageId messageId, int actionId, Map parameters, Date date) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        this.token = token;
        this.messageId = messageId;
        this.actionId = actionId;
        this.parameters = parameters;
        this.date = date;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null token puts no x-prc-token key, because org.json's put with a null value removes
        // the mapping; fromJson then reads the missing key back as null through optString.
        json.put("x-prc-token", this.token);
        json.put("x-prc-msg-id", this.messageId.id);
        // The action id is written as a string, and fromJson turns it back into an int with
        // Integer.parseInt.
        json.put("x-prc-action-id", String.valueOf(this.actionId));
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Locale US = Locale.US;
        Intrinsics.checkNotNullExpressionValue(US, "US");
        Date date = this.date;
        Intrinsics.checkNotNullParameter(date, "date");
        Calendar calendar = Calendar.getInstance(timeZone, US);
        calendar.setTime(date);
        // The pattern has no milliseconds, so a toJson and fromJson round trip cuts the date to
        // whole seconds in GMT.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", US);
        simpleDateFormat.setTimeZone(timeZone);
        String formatted = simpleDateFormat.format(calendar.getTime());
        Intrinsics.checkNotNullExpressionValue(formatted, "formatter.format(cal.time)");
        json.put("x-prc-time", formatted);
        Map parameters = this.parameters;
        // Parameters are written after the fixed keys, so a parameter named like a fixed key
        // replaces that key's value; fromJson also never returns parameters whose keys start with
        // x-prc-.
        for (String key : (Set<String>) parameters.keySet()) {
            json.put(key, parameters.get(key));
        }
        return json;
    }

    /**
     * Reads a beacon written by toJson back; returns null when the object is not one.
     */
    public static BeaconInfo fromJson(JSONObject json) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The time must parse with the same pattern and zone that toJson uses, or the whole
            // beacon is rejected.
            Date date = simpleDateFormat.parse(json.getString("x-prc-time"));
            Map<String, Object> parameters = new java.util.HashMap<>();
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.startsWith("x-prc-")) {
                    parameters.put(key, json.get(key));
                }
            }
            return new BeaconInfo(json.optString("x-prc-token", null), new MessageId(json.getString("x-prc-msg-id")),
                    Integer.parseInt(json.getString("x-prc-action-id")), parameters, date);
        } catch (JSONException | java.text.ParseException | NumberFormatException e) {
            // A missing fixed key, an unparsable time or a non-numeric action id all give null, so
            // callers skip the entry instead of failing.
            return null;
        }
    }
}
