package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BadgeWorker through WorkManager: the unread count it writes to the launcher's badge provider. */
@RunWith(RobolectricTestRunner.class)
public class BadgeWorkerTest {
    private Application app;

    /** The launcher's badge provider, which only one launcher has: the test plays its part and keeps the last write. */
    public static class LauncherBadges extends ContentProvider {
        /**
         * Static, so the test reads what the provider instance received; setUp clears it between
         * tests.
         */
        static ContentValues last;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the last insert, which is the one the assertions read.
            last = values;
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        LauncherBadges.last = null;
        SQLiteHelper db = SQLiteHelper.getInstance(app);
        // One new, one read and one seen row; the count assertions below depend on this mix.
        db.insertNotification("t1", "s1", null, "u1");
        db.markAsRead(db.insertNotification("t2", "s2", null, "u2"));
        db.markAsSeen(db.insertNotification("t3", "s3", null, "u3"));
    }

    private WorkInfo.State badge() throws Exception {
        BadgeWorker.scheduleBadgeUpdate(app);
        // WorkManager starts the worker on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("BADGE_WORKER_TAG").get().get(0).getState();
    }

    @Test
    public void countIsZeroBeforeAgreementAndTheUnreadAfter() throws Exception {
        // Registers the provider the worker writes to; the second test runs without it.
        Robolectric.buildContentProvider(LauncherBadges.class).create("com.sonymobile.home.resourceprovider");
        badge();
        // Before agreement and without the promotion flag the count is zero despite unread rows.
        assertEquals(0, (int) LauncherBadges.last.getAsInteger("badge_count"));
        assertEquals(Launcher.class.getName(), LauncherBadges.last.getAsString("activity_name"));

        // The promotion flag alone gives a count of one.
        app.getSharedPreferences("PrefsLounge", 0).edit().putBoolean("ShowPromotionBadge", true).commit();
        badge();
        assertEquals(1, (int) LauncherBadges.last.getAsInteger("badge_count"));

        PreferencesUtil.setUserAgreed(app);
        badge();
        // New (0) and read (2) rows count; the seen one does not.
        assertEquals(2, (int) LauncherBadges.last.getAsInteger("badge_count"));
    }

    @Test
    public void rowsBeyondTheCountLimitAreTrimmedAndTheWorkSucceedsWithoutTheProvider() throws Exception {
        PreferencesUtil.setUserAgreed(app);
        SQLiteHelper db = SQLiteHelper.getInstance(app);
        // Moves the three setUp rows earlier, so every row inserted below is newer than them.
        db.getWritableDatabase().execSQL("UPDATE m_notification SET time = time - 1000");
        int limit = app.getResources().getInteger(0x7f0b0044);
        // Filling the limit with newer rows pushes the three setUp rows past it.
        for (int i = 0; i < limit; i++) {
            db.insertNotification("t", "s", null, "n" + i);
        }
        // Succeeds even though no badge provider is registered in this test.
        assertEquals(WorkInfo.State.SUCCEEDED, badge());
        // The three older rows are beyond the newest `limit` and are marked seen.
        assertEquals(limit, db.getUnreadCount());
    }
}
