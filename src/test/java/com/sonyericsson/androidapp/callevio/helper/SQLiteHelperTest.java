package com.sonyericsson.androidapp.callevio.helper;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void storesListsAndCountsNotifications() {
        // Clears the kept instance so getInstance builds a helper for this test's application.
        SQLiteHelper.instance = null;
        SQLiteHelper db = SQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        long first = db.insertNotification("t1", "s1", "https://a/1", "u1");
        long second = db.insertNotification("t2", "s2", null, "u2");
        long third = db.insertNotification("t3", "s3", "https://a/3", null);
        db.markAsRead(first);
        db.markAsSeen(second);

        ArrayList<SQLiteHelper.NotificationInfo> rows =
                db.getNotifications(Robolectric.buildActivity(FragmentActivity.class).get());
        assertEquals(3, rows.size());
        SQLiteHelper.NotificationInfo row = rows.stream().filter(r -> r.id == second).findFirst().get();
        assertEquals("u2", row.uid);
        // A null url reads back as an empty string. A null uid does the same, as the last check
        // shows.
        assertEquals("", row.url);
        // markAsSeen gives status 1. Read is 2 and new is 0.
        assertEquals(1, row.status);
        // Read (2) and new (0) rows count as unread; the seen one does not.
        assertEquals(2, db.getUnreadCount());
        assertEquals("", rows.stream().filter(r -> r.id == third).findFirst().get().uid);
    }
}
