package com.sonyericsson.androidapp.callevio.prc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.net.RegistrationResult;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.PlayServicesShadow;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import prc.client.Credentials;
import prc.client.PrcClient;
import prc.client.PrcConfig;
import prc.client.PushA;
import standin.PrcServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PushRegisterTest {

    @Test
    public void workerRegistersTheDeviceAfterAgreement() throws Exception {
        Application app = Device.setUp();
        // Agreement is set before the worker runs, so its registration can carry the usage
        // attributes checked below.
        PreferencesUtil.setUserAgreed(app);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(PrcWorker.class));
        // WorkManager starts the worker from the main thread.
        Device.idleUntil(() -> PushRegister.isRegistered(app));
        assertTrue(PushRegister.isRegistered(app));
        String token = PushRegister.getInstance().getRegistrationToken();
        // The local PrcServer keys registrations by token, so the client's token finds this
        // device's entry.
        PrcServer.Registration registration = Device.prcServer.registrations.get(token);
        assertEquals(1, registration.platform);
        // After agreement the usage attributes are registered too.
        assertTrue(registration.attributes.has("launch_count"));
    }

    @Test
    public void registrationWithAWrongSecretIsRefused() throws Exception {
        Application app = Device.setUp();
        PrcDeviceRegister.loadConfig(app);
        PushA pushA = new PushA();
        // Only the second credential is replaced, with a secret the server does not know, so the
        // server must refuse the registration.
        pushA.first = new Credentials(PushA.decode(PrcDeviceRegister.pushAString).get(0), 4);
        pushA.second = new Credentials("0123456789abcdef0123456789abcdef", 5);
        PrcClient client = new PrcClient(app, new PrcConfig(PrcDeviceRegister.appName, pushA, PrcDeviceRegister.host));
        AtomicReference<RegistrationResult> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The outcome may arrive on another thread. The latch and the AtomicReference carry it
        // back to the test thread.
        client.updateRegistration(true, outcome -> {
            result.set(outcome);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(RegistrationResult.SERVER_ERROR, result.get());
        assertEquals(1, Device.prcServer.refused.get());
        assertTrue(Device.prcServer.registrations.isEmpty());
        // A refused registration leaves the client without a token.
        assertNull(client.getRegistrationToken());
    }

    @Test
    public void clearAgreementStateUnregisters() throws Exception {
        Application app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        CountDownLatch registered = new CountDownLatch(1);
        PushRegister.register(app, new WorkerRegisterCallback(registered));
        assertTrue(registered.await(10, TimeUnit.SECONDS));
        String token = PushRegister.getInstance().getRegistrationToken();
        assertTrue(Device.prcServer.registrations.containsKey(token));

        // Clearing agreement must remove the server entry and clear the local registration. Both
        // finish later, so the wait checks both.
        AppUtil.clearAgreementState(app);
        Device.idleUntil(() -> !Device.prcServer.registrations.containsKey(token) && !PushRegister.isRegistered(app));
        assertFalse(Device.prcServer.registrations.containsKey(token));
        assertFalse(PushRegister.isRegistered(app));
    }
}
