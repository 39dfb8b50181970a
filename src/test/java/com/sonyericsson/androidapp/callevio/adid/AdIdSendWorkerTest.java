package com.sonyericsson.androidapp.callevio.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.android.gms.common.ConnectionResult;
import com.sonyericsson.androidapp.callevio.AdvertisingIdShadow;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.PlayServicesShadow;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import standin.AdIdServer;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Play services status and the advertising id come from shadows, so each test sets them through
 * their static fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, AdvertisingIdShadow.class})
public class AdIdSendWorkerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
    }

    // Only call this after work was enqueued: get(0) on an empty list throws, even inside the
    // wait.
    private WorkInfo.State finished() throws Exception {
        Device.idleUntil(() -> work().get(0).getState().isFinished());
        return work().get(0).getState();
    }

    // Wraps the future's checked exceptions so this can be called inside idleUntil lambdas.
    private List<WorkInfo> work() {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("ADID_SEND_WORKER_TAG").get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void acceptPostsTheAdIdWithTheKeyOncePerDay() throws Exception {
        Activity launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Device.idleUntil(() -> launcher.findViewById(R.id.btn_legal_accept) != null
                && launcher.findViewById(R.id.btn_legal_accept).isShown());
        launcher.findViewById(R.id.btn_legal_accept).performClick();
        // The wait is on the post reaching the stub server; the worker state is read only once
        // after that.
        Device.idleUntil(() -> !Device.adIdServer.posts.isEmpty());

        assertEquals(WorkInfo.State.SUCCEEDED, work().get(0).getState());
        java.util.UUID first = work().get(0).getId();
        // The send date, stored as yyyyMMdd, is what makes a second request on the same day
        // schedule nothing.
        assertEquals(AppUtil.formatCurrentDate("yyyyMMdd"), prefs().getString("SendAdIdDate", ""));
        assertEquals(1, Device.adIdServer.posts.size());
        AdIdServer.Post post = Device.adIdServer.posts.get(0);
        assertEquals("application/json", post.headers.getFirst("Content-Type"));
        assertTrue(post.headers.getFirst("User-agent").endsWith("XLJ/7.28.00"));
        JSONObject json = new JSONObject(post.body);
        assertEquals(AdvertisingIdShadow.id, json.getString("ad_id"));
        assertEquals(android.os.Build.MODEL, json.getString("product_model"));
        // The local accept time, converted to UTC.
        assertEquals(java.time.OffsetDateTime.parse(prefs().getString("AgreementAcceptDate", "")).toInstant().toString(),
                json.getString("approve_datetime"));
        // The post time is sent in UTC as well.
        assertTrue(json.getString("post_datetime").endsWith("Z"));

        // A second request on the same day schedules nothing.
        AdIdSendWorker.enqueueAdIdSend(app);
        // The same id shows the existing work was kept and no new request was enqueued.
        assertEquals(first, work().get(0).getId());
    }

    @Test
    public void nothingIsScheduledBeforeAgreementOrWithAnalyticsOff() throws Exception {
        AdIdSendWorker.enqueueAdIdSend(app);
        assertTrue(work().isEmpty());
        PreferencesUtil.setUserAgreed(app);
        // With this system setting at 0, no work is queued even after agreement.
        Settings.System.putInt(app.getContentResolver(), "somc.google_analytics_enabled", 0);
        AdIdSendWorker.enqueueAdIdSend(app);
        assertTrue(work().isEmpty());
        // No send date is stored, so a later request on the same day is not blocked.
        assertEquals("", prefs().getString("SendAdIdDate", ""));
    }

    @Test
    public void workerSendsNothingWithoutPlayServicesOrAnAcceptDate() throws Exception {
        PreferencesUtil.setUserAgreed(app);
        PlayServicesShadow.status = ConnectionResult.SERVICE_MISSING;
        AdIdSendWorker.enqueueAdIdSend(app);
        // Missing Play services make the worker fail.
        assertEquals(WorkInfo.State.FAILED, finished());
        // The day counts as sent even so; on another day, Play services are back but no accept date is stored.
        prefs().edit().remove("SendAdIdDate").commit();
        PlayServicesShadow.status = ConnectionResult.SUCCESS;
        AdIdSendWorker.enqueueAdIdSend(app);
        assertEquals(WorkInfo.State.SUCCEEDED, finished());
        // The worker succeeds without posting when no accept date is stored.
        assertTrue(Device.adIdServer.posts.isEmpty());
    }
}
