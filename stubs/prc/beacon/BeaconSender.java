// Stand-in for the absent core of the push-registration (PRC) SDK: the action-log beacon sender. It
// sends each beacon as a signed GET URL (GcsUrlBuilder), and once that send is done it sends the
// beacons kept from earlier failed sends; a beacon whose send fails is kept in UnsentBeaconStore.
package prc.beacon;

import android.content.Context;

import app.beacon.transport.AppSettings;
import app.beacon.transport.BeaconInfo;
import app.beacon.transport.BeaconRequest;
import app.beacon.transport.GcsUrlBuilder;
import app.beacon.transport.UnsentBeaconStore;
import app.core.SwitchFunction;
import app.di.DiContainer;

import com.sonyericsson.androidapp.callevio.prc.beacon.CustomizedBeacon;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.json.JSONObject;

import prc.client.PrcPreferences;

public final class BeaconSender {
    /** Host that receives the beacons: the "host" of the action-log settings (prc_actionlog.json). */
    public static String host;
    /** Seconds a signed beacon URL stays valid. */
    public static final long EXPIRE_SECONDS = 900L;

    private static final CoroutineScope SCOPE = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));

    public final AppSettings settings;
    private final DiContainer container = new DiContainer();

    public BeaconSender(AppSettings settings) {
        this.settings = settings;
        DiContainer.register(container, GcsUrlBuilder.class, SwitchFunction.newGcsUrlBuilder);
    }

    /** Sends the beacon with the registered device token. */
    public void send(Context context, CustomizedBeacon beacon) {
        if (host == null) {
            JSONObject actionLog = AssetsUtil.readEncryptedJsonAsset(context, "prc_actionlog.json");
            host = actionLog == null ? null : actionLog.optString("host", null);
        }
        String token = new PrcPreferences(context).getString("registration_id");
        BeaconInfo beaconInfo = new BeaconInfo(token.isEmpty() ? null : token, beacon.getMessageId(),
                beacon.getActionId(), beacon.getParameters(), new Date());
        send(context, beaconInfo, true);
    }

    private void send(Context context, BeaconInfo beaconInfo, boolean resendKept) {
        HttpURLConnection connection;
        try {
            connection = buildConnection(beaconInfo);
        } catch (Exception e) {
            new UnsentBeaconStore(context, 0).saveBeacon(beaconInfo);
            return;
        }
        Function1<Boolean, Unit> done = success -> {
            if (resendKept) {
                UnsentBeaconStore store = new UnsentBeaconStore(context, 0);
                List<BeaconInfo> kept;
                synchronized (UnsentBeaconStore.LOCK) {
                    kept = store.loadBeacons();
                    store.putString("unsent_beacons", "");
                }
                for (BeaconInfo keptBeacon : kept) {
                    send(context, keptBeacon, false);
                }
            }
            if (!success) {
                new UnsentBeaconStore(context, 0).saveBeacon(beaconInfo);
            }
            return Unit.INSTANCE;
        };
        BuildersKt.launch(SCOPE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BeaconRequest(connection, done, null, 0));
    }

    private HttpURLConnection buildConnection(BeaconInfo beaconInfo) {
        GcsUrlBuilder builder = DiContainer.resolve(container, GcsUrlBuilder.class);
        synchronized (builder) {
            builder.setBeaconInfo(beaconInfo);
            builder.setCredentials(settings.config);
            builder.setExpireSec(EXPIRE_SECONDS);
            builder.setStartTime(new Date());
            builder.setMethod("GET");
            builder.setHost(host);
            builder.setPath("/" + settings.appName + "/beacon");
            builder.setPlatform(1);
            return builder.buildConnection();
        }
    }
}
