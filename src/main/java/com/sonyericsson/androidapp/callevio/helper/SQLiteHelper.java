/*
 * Stores push notifications for the inbox in one SQLite table, m_notification, reached through a
 * single shared helper instance. Rows are inserted with status 0 and the current time in
 * milliseconds. markAsSeen and trimNotifications later set status 1 and markAsRead sets 2, while
 * getUnreadCount counts statuses 0 and 2. Resource flags and integers (inbox_limit_by_days,
 * inbox_limit_by_count, inbox_max_days, inbox_max_count) decide which rows getNotifications
 * returns and which rows deleteOldNotifications removes. Rows read back become NotificationInfo
 * objects whose time is formatted month-day text, not the stored milliseconds. Most disk-full, I/O
 * and lock errors are swallowed, leaving the table unchanged.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.sonyericsson.androidapp.callevio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class SQLiteHelper extends SQLiteOpenHelper
{
    /**
     * Built on first use by formatDate with the default locale at that moment; a later locale
     * change does not rebuild it.
     */
    public static SimpleDateFormat dateFormat;
    public static SQLiteHelper instance;

    public SQLiteHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory cursorFactory, final int version) {
        super(context, name, cursorFactory, version);
    }

    /**
     * Synchronized because SimpleDateFormat keeps internal state and is not safe to use from
     * several threads at once.
     */
    public static synchronized String formatDate(final Date date) {
        if (SQLiteHelper.dateFormat == null) {
            SQLiteHelper.dateFormat = new SimpleDateFormat("MM\u6708 dd\u65e5", Locale.getDefault());
        }
        return SQLiteHelper.dateFormat.format(date);
    }

    /**
     * Only the context passed on the first call is used. Later calls ignore theirs and get the
     * same instance, so every caller shares one open database.
     */
    public static synchronized SQLiteHelper getInstance(final Context context) {
        if (SQLiteHelper.instance == null) {
            SQLiteHelper.instance = new SQLiteHelper(context, "XLJ.db", null, 2);
        }
        return SQLiteHelper.instance;
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // Fresh installs get the version 2 layout with uid already present, so onUpgrade has
        // nothing to add for them. time is declared TEXT but receives millisecond numbers from
        // insertNotification.
        sqLiteDatabase.execSQL("CREATE TABLE m_notification (_id INTEGER PRIMARY KEY,title TEXT,summary TEXT,url TEXT,time TEXT,cur_status INTEGER,uid TEXT )");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Only a version 1 table lacks uid; a newer one, reached through a downgrade, already has
        // the column.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("ALTER TABLE m_notification ADD COLUMN uid TEXT");
        }
    }

    @Override
    public final void onDowngrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Downgrades reuse the upgrade path, which leaves their table as it is.
        onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }

    /**
     * A null url or uid is stored as an empty string, so readers never get null in those columns.
     * Returns the new row id, or -1 on failure: SQLiteDatabase.insert returns -1 on error, and
     * disk I/O and full-storage exceptions also map to -1.
     */
    public final long insertNotification(final String title, final String summary, final String url, final String uid) {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("summary", summary);
        if (uid != null) {
            contentValues.put("uid", uid);
        }
        else {
            contentValues.put("uid", "");
        }
        if (url != null) {
            contentValues.put("url", url);
        }
        else {
            contentValues.put("url", "");
        }
        // Stored as epoch milliseconds; every time filter and ORDER BY time in this class depends
        // on that unit.
        contentValues.put("time", System.currentTimeMillis());
        contentValues.put("cur_status", 0);
        try {
            return writableDatabase.insert("m_notification", null, contentValues);
        }
        catch (final SQLiteDiskIOException ex) {
            return -1L;
        }
        catch (final SQLiteFullException ex2) {
            return -1L;
        }
    }

    /**
     * Sets status 2 on the row with this id; an unknown id updates nothing. Disk I/O and
     * full-storage errors are ignored, so the caller cannot tell that an update failed.
     */
    public final void markAsRead(final long id) {
        final SQLiteDatabase readableDatabase = this.getReadableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("cur_status", 2);
        final String[] whereArgs = { String.valueOf(id) };
        try {
            readableDatabase.update("m_notification", contentValues, "_id = ?", whereArgs);
        }
        catch (final SQLiteDiskIOException ignored) {
        }
        catch (final SQLiteFullException ignored) {
        }
    }

    /**
     * Works like markAsRead but sets status 1, the same value trimNotifications writes.
     */
    public final void markAsSeen(final long id) {
        final SQLiteDatabase readableDatabase = this.getReadableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("cur_status", 1);
        final String[] whereArgs = { String.valueOf(id) };
        try {
            readableDatabase.update("m_notification", contentValues, "_id = ?", whereArgs);
        }
        catch (final SQLiteDiskIOException ignored) {
        }
        catch (final SQLiteFullException ignored) {
        }
    }

    /**
     * Counts rows with status 0 or 2 and leaves out status 1; for example, statuses 0, 1, 2, 2
     * give 3. Returns 0 when the query yields no cursor.
     */
    public final int getUnreadCount() {
        final Cursor query = this.getReadableDatabase().query("m_notification", new String[] { "_id" }, "cur_status = ? OR cur_status = ?", new String[] { String.valueOf(0), String.valueOf(2) }, null, null, null, null);
        int count = 0;
        if (query != null) {
            count = query.getCount();
            query.close();
        }
        return count;
    }

    /**
     * Returns null, not an empty list, when activity is null or no row matches; otherwise the
     * NotificationInfo objects come newest first. The two resource flags pick one of four queries:
     * days and count, days only, count only, or every row.
     */
    public final ArrayList getNotifications(final androidx.fragment.app.FragmentActivity activity) {
        ArrayList list = null;
        if (activity == null) {
            return null;
        }
        final SQLiteDatabase readableDatabase = this.getReadableDatabase();
        final boolean limitByDays = activity.getResources().getBoolean(R.bool.inbox_limit_by_days);
        final boolean limitByCount = activity.getResources().getBoolean(R.bool.inbox_limit_by_count);
        final Cursor query;
        if (limitByDays && limitByCount) {
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT _id,title,summary,url,time,cur_status,uid FROM ");
            sb.append("m_notification");
            sb.append(" WHERE time > ?  ORDER BY time DESC");
            sb.append(" LIMIT ");
            // The count limit is a resource integer appended straight into the SQL, while the day
            // cutoff below is bound as a parameter.
            sb.append(activity.getResources().getInteger(R.integer.inbox_max_count));
            final String sql = sb.toString();
            final Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Steps back the configured number of days;
            // rows must be newer than that.
            calendar.add(Calendar.DAY_OF_MONTH, activity.getResources().getInteger(R.integer.inbox_max_days) * -1);
            // Example: with inbox_max_days 30 the cutoff falls 30 calendar days before now, so a
            // row from 31 days ago is left out.
            query = readableDatabase.rawQuery(sql, new String[] { String.valueOf(calendar.getTimeInMillis()) });
        }
        else if (limitByDays) {
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT _id,title,summary,url,time,cur_status,uid FROM ");
            sb.append("m_notification");
            sb.append(" WHERE time > ?  ORDER BY time DESC");
            final String sql = sb.toString();
            final Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.add(Calendar.DAY_OF_MONTH, activity.getResources().getInteger(R.integer.inbox_max_days) * -1);
            query = readableDatabase.rawQuery(sql, new String[] { String.valueOf(calendar.getTimeInMillis()) });
        }
        else if (limitByCount) {
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT _id,title,summary,url,time,cur_status,uid FROM ");
            sb.append("m_notification");
            sb.append(" ORDER BY time DESC");
            sb.append(" LIMIT ");
            sb.append(activity.getResources().getInteger(R.integer.inbox_max_count));
            query = readableDatabase.rawQuery(sb.toString(), null);
        }
        else {
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT _id,title,summary,url,time,cur_status,uid FROM ");
            sb.append("m_notification");
            sb.append(" ORDER BY time DESC");
            query = readableDatabase.rawQuery(sb.toString(), null);
        }
        if (query != null) {
            if (query.getCount() > 0) {
                list = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    // Columns are read by position, in the SELECT order: _id, title, summary, url,
                    // time, cur_status, uid.
                    final long id = query.getLong(0);
                    final String title = query.getString(1);
                    final String summary = query.getString(2);
                    final String url = query.getString(3);
                    // The stored milliseconds become display text here, so NotificationInfo.time
                    // cannot be used for sorting or date arithmetic.
                    final String date = formatDate(new Date(query.getLong(4)));
                    final int status = query.getInt(5);
                    final String uid = query.getString(6);
                    final NotificationInfo notificationInfo = new NotificationInfo(id, title, summary, url, date, status, uid);
                    list.add(notificationInfo);
                }
            }
            query.close();
        }
        return list;
    }

    // Sets status 1 on every notification beyond the configured count and returns their ids.
    public final ArrayList trimNotifications(final Context context) {
        if (context == null) {
            return null;
        }
        final SQLiteDatabase readableDatabase = this.getReadableDatabase();
        final int maxCount = context.getResources().getInteger(R.integer.inbox_max_count);
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT _id,title,summary,url,time,cur_status,uid FROM ");
        sb.append("m_notification");
        sb.append(" ORDER BY time DESC");
        final Cursor rawQuery = readableDatabase.rawQuery(sb.toString(), null);
        ArrayList list = null;
        if (rawQuery != null) {
            try {
                // When the row count is at or below the limit, list stays null and null is
                // returned instead of an empty list.
                if (rawQuery.getCount() > maxCount) {
                    list = new ArrayList(rawQuery.getCount() - maxCount);
                    // Cursor positions are zero-based, so parking at maxCount - 1 makes the first
                    // moveToNext land on the first row past the limit. Example: 12 rows with
                    // inbox_max_count 10 visits positions 10 and 11 and returns the two oldest
                    // ids.
                    rawQuery.moveToPosition(maxCount - 1);
                    while (rawQuery.moveToNext()) {
                        final long id = rawQuery.getLong(rawQuery.getColumnIndex("_id"));
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("cur_status", 1);
                        try {
                            readableDatabase.update("m_notification", contentValues, "_id = ?", new String[] { String.valueOf(id) });
                        }
                        catch (final SQLiteDiskIOException ignored) {
                        }
                        catch (final SQLiteFullException ignored) {
                        }
                        // The id is added even when its update failed with a disk I/O or
                        // full-storage error.
                        list.add(id);
                    }
                }
            }
            catch (final Throwable ex3) {
                // Closes the cursor before any error propagates; the normal path closes it after
                // the try.
                rawQuery.close();
                throw ex3;
            }
        }
        if (rawQuery != null) {
            rawQuery.close();
        }
        return list;
    }

    /**
     * Does nothing unless inbox_limit_by_days is true. Deletes rows older than now minus
     * inbox_max_days days; with 30, for example, a row from 31 days ago is removed. Only disk I/O
     * and locked-database errors are swallowed; any other error, including a full disk,
     * propagates.
     */
    public final void deleteOldNotifications(final ContextWrapper contextWrapper) {
        if (contextWrapper == null || !contextWrapper.getResources().getBoolean(R.bool.inbox_limit_by_days)) {
            return;
        }
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.DAY_OF_MONTH, contextWrapper.getResources().getInteger(R.integer.inbox_max_days) * -1);
        try {
            writableDatabase.delete("m_notification", "time < ?", new String[] { String.valueOf(calendar.getTimeInMillis()) });
        }
        catch (final SQLiteDiskIOException ignored) {
        }
        catch (final SQLiteDatabaseLockedException ignored) {
        }
    }

    public static class NotificationEntry implements BaseColumns
    {
    }

    /**
     * One inbox row as built by getNotifications. Only status can change after construction,
     * through setStatus, and time holds formatted month-day text, not milliseconds.
     */
    public static class NotificationInfo
    {
        public final String summary;
        public final String title;
        public final String time;
        public int status;
        public final long id;
        public final String url;
        public final String uid;

        public NotificationInfo(final long id, final String title, final String summary, final String url, final String time, final int status, final String uid) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.url = url;
            this.time = time;
            this.status = status;
            this.uid = uid;
        }

        public long getId() {
            return this.id;
        }

        public int getStatus() {
            return this.status;
        }

        public void setStatus(final int status) {
            this.status = status;
        }

        public String getSummary() {
            return this.summary;
        }

        public String getTime() {
            return this.time;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUid() {
            return this.uid;
        }

        public String getUrl() {
            return this.url;
        }
    }
}
