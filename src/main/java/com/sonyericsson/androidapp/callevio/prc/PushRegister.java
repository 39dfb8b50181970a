/*
 * Builds one shared PRC client from the values PrcDeviceRegister loads and starts device
 * registration on it. initialize checks that the A string is lowercase hex, decodes it into two
 * credentials, creates the client if none exists and attaches a fresh RegisterCallbackImpl on
 * every call. register and isRegistered call initialize themselves whenever no client exists yet.
 * register starts a coroutine on the client's scope with the caller's callback or a default
 * dispatcher, and registration state is read from the client's registration token.
 */
package com.sonyericsson.androidapp.callevio.prc;

import prc.client.Credentials;
import prc.client.PrcClient;
import prc.client.PrcConfig;
import prc.client.PushA;

import app.beacon.transport.BeaconRequest;
import app.common.ServiceDispatcher;

import android.content.Context;

import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * PushRegister
 */
public class PushRegister {
    /**
     * Volatile so that a client assigned inside the synchronized initialize is seen by the
     * unsynchronized null checks in register and isRegistered.
     */
    public static volatile PrcClient registerClient;
    public static PushRegister instance;

    // 利用規約同意・オプトイン設定有効
    public static boolean isPushEnabled(Context context) {
        // Both the agreement flag and the opt-in flag must be set; a null context gives false
        // without reading preferences.
        return context != null && PreferencesUtil.isUserAgreed(context) && PreferencesUtil.isSecSnfEnabled(context);
    }

    public static synchronized void initialize(Context context) {
        // Loading config from json file
        if (PrcDeviceRegister.pushAString == null
            || PrcDeviceRegister.appName == null
            || PrcDeviceRegister.host == null) {
            PrcDeviceRegister.loadConfig(context);
        }
        String pushAString = PrcDeviceRegister.pushAString;
        PushA pushA = new PushA();
        Pattern pattern = Pattern.compile("^[a-f0-9]+$");
        // Only lowercase hex passes: "ab12" is accepted, while "AB12" or an empty string throws
        // here before any decoding.
        if (!pattern.matcher(pushAString).matches()) {
            throw new IllegalArgumentException("PushAString did not match the pattern(^[a-f0-9]+$)");
        }

        List<String> pushAStrings;
        try {
            // Any decode failure is rethrown as IllegalArgumentException, so callers see one
            // exception type for a bad config string.
            pushAStrings = PushA.decode(pushAString);
        } catch (Exception e) {
            throw new IllegalArgumentException("PushAString Decode failure.");
        }

        try {
            // The first decoded entry becomes the first credential and the second entry the
            // second; any further entries are ignored.
            String key = pushAStrings.get(0);
            pushA.first = new Credentials(key, 4);
            key = pushAStrings.get(1);
            pushA.second = new Credentials(key, 5);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Internal value is invalid.");
        }

        PrcConfig config = new PrcConfig(
            PrcDeviceRegister.appName,
            pushA,
            PrcDeviceRegister.host
        );
        // The client is built only once, so later calls construct a config that goes unused, but
        // they still replace attributeCallback with one bound to the latest context.
        if (registerClient == null) {
            registerClient = new PrcClient(context, config);
        }
        RegisterCallbackImpl callback = new RegisterCallbackImpl(context);
        registerClient.attributeCallback = callback;
    }

    /**
     * Registers the device with PRC
     *
     * @param context  Context
     * @param callback registration callback, a default one is used when null
     */
    public static void register(Context context, WorkerRegisterCallback callback) {
        if (registerClient == null) {
            initialize(context);
        }
        // With a null callback a ServiceDispatcher is passed instead, so the coroutine always
        // receives a non-null callback object.
        Object registerCallback = callback == null ? new ServiceDispatcher(8) : callback;
        // The client is read into a local once, so the launch uses a single client reference.
        PrcClient client = registerClient;
        // Starts the registration on the client's scope
        BuildersKt.launch(client.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BeaconRequest(client, registerCallback, null, 1));
    }

    /**
     * XLJ-PRC登録完了の確認
     *
     * @param context Context
     * @return 登録完了の場合は"true"
     */
    public static boolean isRegistered(Context context) {
        if (registerClient == null) {
            initialize(context);
        }
        // The device counts as registered exactly when the client holds a non-null token.
        return registerClient.getRegistrationToken() != null;
    }

    /**
     * Lazily created shared instance; it holds no state of its own, and its getter reads the
     * static client.
     */
    public synchronized static PushRegister getInstance() {
        if (instance == null) {
            instance = new PushRegister();
        }
        return instance;
    }

    /**
     * XLJ-PRC登録完了時に、インスタンスに登録されたTokenを取得
     *
     * @return Token
     */
    public String getRegistrationToken() {
        // Unlike isRegistered this does not initialize, so a client must already exist before it
        // is called.
        return registerClient.getRegistrationToken();
    }
}
