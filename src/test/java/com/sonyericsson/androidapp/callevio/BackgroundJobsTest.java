package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.adobe.marketing.mobile.MobileCore;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs with no screen: the background config check and the boot, update and block-state receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class BackgroundJobsTest {
    private Application app;
    private SharedPreferences prefs;
    private WorkManager workManager;

    @Before
    public void setUp() throws Exception {
        // Device.setUp installs WorkManager with direct executors; the lines below replace that
        // for these tests.
        app = Device.setUp();
        prefs = app.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // As on a device, workers run on a background thread, while WorkManager's main-thread steps and
        // Volley's answers run on the main looper, which Device.idleUntil pumps.
        Executor direct = Runnable::run;
        // A daemon thread, so a worker left running after a test does not keep the JVM alive.
        Executor worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "worker");
            t.setDaemon(true);
            return t;
        });
        // Workers run on the worker thread; WorkManager's own bookkeeping runs directly on the
        // calling thread.
        Configuration configuration = new Configuration.Builder().setExecutor(worker).setTaskExecutor(direct).build();
        // Replaces the instance WorkManager.getInstance returns, so it must come before the lookup
        // below.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(direct), true));
        workManager = WorkManager.getInstance(app);
        // The recorded calls are a static list, so clearing keeps each test's counts starting at
        // zero.
        MobileCore.calls.clear();
    }

    private List<WorkInfo> unique(String name) throws Exception {
        return workManager.getWorkInfosForUniqueWork(name).get();
    }

    private boolean finished(String name) throws Exception {
        List<WorkInfo> infos = unique(name);
        // Only the first WorkInfo of the unique name is checked; a name not yet enqueued counts as
        // unfinished.
        return !infos.isEmpty() && infos.get(0).getState().isFinished();
    }

    /**
     * True only once every named unique work is finished; checked exceptions are wrapped because a
     * BooleanSupplier cannot throw them.
     */
    private void idleUntilFinished(String... names) throws InterruptedException {
        Device.idleUntil(() -> {
            try {
                for (String name : names) {
                    if (!finished(name)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void runConfigCheck() throws Exception {
        // Waiting on this request's own id keeps an earlier run's finished state from satisfying
        // the wait.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ConfigCheckWorker.class).build();
        workManager.enqueue(request);
        Device.idleUntil(() -> {
            try {
                return workManager.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Fails the test if the worker failed or was cancelled, not only if it hung.
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.getId()).get().getState());
    }

    private boolean reAgreeNotificationPosted() {
        String text = app.getString(R.string.notification_reagree_message);
        // Matched by message text, so other notifications do not count; a missing text becomes
        // "null" and never matches.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    private long tracked(String action) {
        // Counts only trackAction calls with exactly this action name.
        return MobileCore.calls.stream().filter(c -> "trackAction".equals(c.method) && action.equals(c.name)).count();
    }

    @Test
    public void configCheckPostsReAgreementOnlyForANewerRevision() throws Exception {
        PreferencesUtil.setUserAgreed(app);
        // Same revision as the server reports, so the first check must find nothing to re-agree
        // to.
        PreferencesUtil.setCompareRevisionDate(app, Device.server.revisionDate);
        runConfigCheck();
        assertFalse(reAgreeNotificationPosted());
        assertFalse(prefs.getBoolean("NeedReAgreement", false));

        // Later than the revision Device.setUp gives the server, so it now compares as newer.
        Device.server.revisionDate = "20261001";
        runConfigCheck();
        assertTrue(reAgreeNotificationPosted());
        assertTrue(prefs.getBoolean("NeedReAgreement", false));
        assertTrue(prefs.getBoolean("ShowPromotionBadge", false));
        // The check schedules badge work; waiting for it keeps it from running into the next step.
        idleUntilFinished("BADGE_WORKER_TAG");
        assertTrue(finished("BADGE_WORKER_TAG"));

        // A saved debug revision index past its list does not stop the check.
        app.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).edit()
                .putString("CustomRevisionDateTextList", "[\"20270101\"]").putInt("CustomRDCurrentIndex", 1).commit();
        // Index 1 in a one-element list is one past its end; runConfigCheck still requires
        // SUCCEEDED.
        runConfigCheck();
    }

    @Test
    public void updateMigratesTheLegacyAgreementAndEnqueuesTheCheck() throws Exception {
        // The legacy agreement flag that the update receiver converts and then removes.
        prefs.edit().putBoolean("XperiaServices", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The update enqueues both the config check and the badge work, so both must finish before
        // asserting.
        idleUntilFinished("CONFIG_CHECK_WORKER_TAG", "BADGE_WORKER_TAG");

        assertTrue(PreferencesUtil.isUserAgreed(app));
        assertFalse(prefs.contains("XperiaServices"));
        assertFalse(prefs.getString("AgreementAcceptDate", "").isEmpty());
        assertEquals(72800, prefs.getInt("AppVersion", 0));
        assertTrue(PreferencesUtil.isSecSnfEnabled(app));
        assertEquals(WorkInfo.State.SUCCEEDED, unique("CONFIG_CHECK_WORKER_TAG").get(0).getState());
        // The update receiver tracks this action exactly once.
        assertEquals(1, tracked("\u30d0\u30fc\u30b8\u30e7\u30f3\u30a2\u30c3\u30d7\u5f8c"));
    }

    @Test
    public void bootAfterAnUpgradePostsTheNoticeAndSchedulesTheBadge() throws Exception {
        PreferencesUtil.setUserAgreed(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntilFinished("BADGE_WORKER_TAG");

        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(finished("BADGE_WORKER_TAG"));
        // A boot, unlike an update, does not track the update action.
        assertEquals(0, tracked("\u30d0\u30fc\u30b8\u30e7\u30f3\u30a2\u30c3\u30d7\u5f8c"));
    }

    @Test
    public void blockStateChangesOfTheAppAndThePushChannelAreTracked() throws Exception {
        String settingsChanged = "\u901a\u77e5\u8a2d\u5b9a\u5909\u66f4\u6642";
        app.sendBroadcast(new Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED));
        app.sendBroadcast(new Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED));
        // The channel changed here is not the push channel.
        app.sendBroadcast(new Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
                .putExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID, "xlj_verup_notification_channel_id"));
        // A condition that already holds means just the final idle of the main looper, delivering
        // the broadcasts.
        Device.idleUntil(() -> true);
        // The three broadcasts above together track the settings change once.
        assertEquals(1, tracked(settingsChanged));

        app.sendBroadcast(new Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
                .putExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID, "xlj_push_notification_channel_id_2"));
        Device.idleUntil(() -> true);
        assertEquals(2, tracked(settingsChanged));
    }
}
