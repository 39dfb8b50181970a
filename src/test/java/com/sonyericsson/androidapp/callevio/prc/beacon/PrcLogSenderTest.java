package com.sonyericsson.androidapp.callevio.prc.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.beacon.transport.BeaconInfo;
import app.beacon.transport.GcsUrlBuilder;
import app.beacon.transport.UnsentBeaconStore;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.PlayServicesShadow;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import prc.beacon.BeaconConfig;
import prc.beacon.MessageId;
import standin.PrcServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PrcLogSenderTest {

    @Test
    public void launchNotificationAndInboxEventsReachTheStandInWithTheirActionIds() throws Exception {
        Application app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        PrcLogSender.sendLaunchEvent(app);
        PrcLogSender.sendNotificationEvent(app, true, "m1");
        PrcLogSender.sendInboxEvent(app, "read_unread", "m2");
        String none = "00000000-0000-0000-0000-000000000000";
        // Sending is asynchronous. The action ids are launch 100, notification open 301 and cancel
        // 302, and inbox read_already 401 and read_unread 402.
        Device.idleUntil(() -> beacon(none, 100) != null && beacon("m1", 301) != null && beacon("m2", 402) != null);
        assertEquals("launch", beacon(none, 100).get("type"));
        assertEquals("on", beacon(none, 100).get("push_setting"));
        assertEquals("open", beacon("m1", 301).get("notification_event"));
        assertEquals("read_unread", beacon("m2", 402).get("inbox_event"));
    }

    @Test
    public void aSignedBeaconIsAcceptedAndATamperedOneRefused() throws Exception {
        Application app = Device.setUp();
        PrcLogSenderConfig.loadConfig(app);
        GcsUrlBuilder builder = new GcsUrlBuilder();
        builder.setBeaconInfo(new BeaconInfo("t1", new MessageId("m-signed"), 400, new HashMap<>(), new Date()));
        builder.setCredentials(new BeaconConfig(PrcLogSenderConfig.appKey));
        builder.setExpireSec(900L);
        builder.setStartTime(new Date());
        builder.setMethod("GET");
        builder.setHost(AssetsUtil.readEncryptedJsonAsset(app, "prc_actionlog.json").getString("host"));
        builder.setPath("/" + PrcLogSenderConfig.appName + "/beacon");
        builder.setPlatform(1);
        // The signed URL is built directly so it can be altered before it is sent.
        String url = builder.buildConnection().getURL().toString();
        char last = url.charAt(url.length() - 1);
        // Changes the last character, 0 to 1 and anything else to 0, so this URL always differs
        // from the signed one.
        String badSignature = url.substring(0, url.length() - 1) + (last == '0' ? '1' : '0');
        // Changing only the action id must also be refused, so the action id is covered by the
        // signature.
        String otherAction = url.replace("x-prc-action-id=400", "x-prc-action-id=401");

        // The two altered URLs go first, so the refused counter then holds exactly those two.
        assertEquals(403, status(badSignature));
        assertEquals(403, status(otherAction));
        assertEquals(200, status(url));
        assertEquals(2, Device.prcServer.refused.get());
        // The accepted beacon keeps the token given in BeaconInfo.
        assertEquals("t1", beacon("m-signed", 400).get("x-prc-token"));
    }

    @Test
    public void aFailedBeaconIsSentAgainWithTheNext() throws Exception {
        Application app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        UnsentBeaconStore store = new UnsentBeaconStore(app, 0);
        // While the server is unavailable, the beacon is kept in the unsent store instead of being
        // lost.
        Device.prcServer.unavailable = true;
        PrcLogSender.sendNotificationEvent(app, false, "m-kept");
        Device.idleUntil(() -> store.loadBeacons().size() == 1);
        assertEquals(1, store.loadBeacons().size());

        Device.prcServer.unavailable = false;
        // Sending the next beacon also sends the kept one, after which the store is empty.
        PrcLogSender.sendInboxEvent(app, "read_already", "m-next");
        Device.idleUntil(() -> beacon("m-kept", 302) != null && beacon("m-next", 401) != null);
        assertEquals("cancel", beacon("m-kept", 302).get("notification_event"));
        assertEquals("read_already", beacon("m-next", 401).get("inbox_event"));
        assertTrue(store.loadBeacons().isEmpty());
    }

    /** The parameters of the beacon the stand-in accepted for the message and action, or null. */
    private static Map<String, String> beacon(String messageId, int actionId) {
        for (PrcServer.Beacon beacon : Device.prcServer.beacons) {
            // Both message id and action id must match, since one message can have several
            // beacons.
            if (messageId.equals(beacon.parameters.get("x-prc-msg-id")) && beacon.actionId() == actionId) {
                return beacon.parameters;
            }
        }
        return null;
    }

    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Reading the code sends the request. The finally block disconnects even if this
            // throws.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
