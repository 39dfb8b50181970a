// Stand-in for the absent core of the push-registration (PRC) SDK: the register client. It fetches
// the device token, registers it with the attributes the app gives to the registration server,
// keeps the registration in the PRC_PREFERENCE_V2 preferences, and unregisters.
package prc.client;

import android.content.Context;

import app.beacon.transport.BeaconRequest;
import app.core.SwitchFunction;
import app.di.DiContainer;
import app.net.RequestResult;
import app.net.HttpSender;
import app.net.RegistrationData;
import app.net.RegistrationError;
import app.net.RegistrationResult;
import app.net.RegistrationState;
import app.net.ResultCallback;
import app.net.RequestSuccess;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.json.JSONException;
import org.json.JSONObject;

import standin.FcmToken;

public final class PrcClient {
    public final Context context;
    public final PrcConfig config;
    /** Scope the registration jobs run in. */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
    /** Services of the client: the token Task, the token retry state, the request state and sender. */
    public final DiContainer container = new DiContainer();
    /** The app's attribute provider; its getPRCAttributeValues() gives the attributes registered. */
    public Object attributeCallback;

    private final PrcPreferences preferences;

    public PrcClient(Context context, PrcConfig config) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        this.config = config;
        this.preferences = new PrcPreferences(this.context);
        // The device's push token (FCM, not rebuilt here: its stand-in).
        DiContainer.register(container, Task.class, it -> FcmToken.getToken(this.context));
        DiContainer.register(container, RegistrationState.class, it -> {
            RegistrationState state = new RegistrationState();
            state.registry = it;
            return state;
        });
        DiContainer.register(container, RegistrationData.class, SwitchFunction.newRegistrationData);
        DiContainer.register(container, HttpSender.class, SwitchFunction.newHttpSender);
    }

    /** The registered device token, or null when the client is not registered. */
    public String getRegistrationToken() {
        String token = preferences.getString("registration_id");
        return token.isEmpty() ? null : token;
    }

    /**
     * Registers (fetching the device token first) or unregisters; the outcome goes to callback.
     */
    public void updateRegistration(boolean register, ResultCallback callback) {
        if (register) {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BeaconRequest(this, callback, null, 1));
            return;
        }
        String token = getRegistrationToken();
        if (token == null) {
            callback.onResult(RegistrationResult.ILLEGAL_STATE_ERROR);
            return;
        }
        RegistrationResult result;
        try {
            result = send("/unregister", new JSONObject().put("app_name", config.appName).put("token", token));
        } catch (JSONException e) {
            result = RegistrationResult.ILLEGAL_STATE_ERROR;
        }
        if (result == RegistrationResult.SUCCESS) {
            preferences.remove("registration_id");
            preferences.remove("attributes");
            preferences.remove("last_access_date_to_prc");
        }
        callback.onResult(result);
    }

    /** Registers the device token (null when none could be fetched) with the app's attributes. */
    public void register(String token, ResultCallback callback) {
        if (token == null) {
            callback.onResult(RegistrationResult.GET_REGISTRATION_TOKEN_ERROR);
            return;
        }
        JSONObject attributes = readAttributes();
        RegistrationData data = DiContainer.resolve(container, RegistrationData.class);
        RegistrationResult result;
        try {
            data.registrationToken = token;
            data.payload = new JSONObject().put("app_name", config.appName).put("token", token)
                    .put("platform", data.context.platform).put("attributes", attributes);
            result = send("/register", data.payload);
        } catch (JSONException e) {
            result = RegistrationResult.ILLEGAL_STATE_ERROR;
        }
        if (result == RegistrationResult.SUCCESS) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            preferences.putString("registration_id", token);
            preferences.putString("attributes", attributes.toString());
            preferences.putString("last_access_date_to_prc", format.format(new Date()));
        }
        callback.onResult(result);
    }

    private JSONObject readAttributes() {
        if (attributeCallback == null) {
            return new JSONObject();
        }
        try {
            return (JSONObject) attributeCallback.getClass().getMethod("getPRCAttributeValues").invoke(attributeCallback);
        } catch (ReflectiveOperationException e) {
            return new JSONObject();
        }
    }

    /**
     * POSTs the payload to the server path, signed with the secret key (HMAC-SHA256 of the
     * timestamp, a newline and the body), and maps the outcome to a result code.
     */
    private RegistrationResult send(String path, JSONObject payload) {
        RegistrationData data = DiContainer.resolve(container, RegistrationData.class);
        String body = payload.toString();
        data.timestamp = new Date();
        String timestamp = String.valueOf(data.timestamp.getTime() / 1000L);
        data.url = (config.host.contains("://") ? config.host : "https://" + config.host) + path;
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(data.url).openConnection();
        } catch (MalformedURLException e) {
            return RegistrationResult.GENERATE_URL_ERROR;
        } catch (IOException e) {
            return RegistrationResult.NETWORK_ERROR;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(config.pushA.second.value.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal((timestamp + "\n" + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : signature) {
                hex.append(String.format(Locale.US, "%02x", b & 255));
            }
            data.signature = hex.toString();
        } catch (GeneralSecurityException e) {
            return RegistrationResult.GENERATE_SIGNATURE_ERROR;
        }
        try {
            connection.setRequestMethod("POST");
        } catch (IOException e) {
            return RegistrationResult.GENERATE_URL_ERROR;
        }
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("x-prc-app-name", config.appName);
        connection.setRequestProperty("x-prc-access-key", config.pushA.first.value);
        connection.setRequestProperty("x-prc-timestamp", timestamp);
        connection.setRequestProperty("x-prc-signature", data.signature);
        HttpSender sender = DiContainer.resolve(container, HttpSender.class);
        Object response;
        try {
            response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (Function2) (scope, continuation) -> sender.send(connection, body, Dispatchers.getIO(), (Continuation) continuation));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RegistrationResult.NETWORK_ERROR;
        }
        data.response = (RequestResult) response;
        if (response instanceof RequestSuccess) {
            return RegistrationResult.SUCCESS;
        }
        return ((RegistrationError) response).error;
    }
}
