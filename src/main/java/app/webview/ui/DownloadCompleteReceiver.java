package app.webview.ui;

import snackbar.AppSnackbar;
import snackbar.SnackbarActionListener;
import snackbar.SnackbarCallback;
import snackbar.SnackbarTimeoutRecord;

import holder.SnackbarQueue;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;

import java.io.File;
import java.util.List;

public final class DownloadCompleteReceiver extends BroadcastReceiver {

    public final DownloadHelper helper;

    public DownloadCompleteReceiver(DownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only ids this helper enqueued are handled; any other broadcast id leaves the title
        // empty.
        long downloadId = intent.getLongExtra("extra_download_id", 0L);
        List<Long> list = DownloadHelper.downloads;
        String title = "";
        if (list.contains(Long.valueOf(downloadId))) {
            // Removing the id first makes a repeated broadcast for the same download do nothing.
            list.remove(Long.valueOf(downloadId));
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = ((DownloadManager) context.getSystemService("download")).query(query);
            if (cursor != null) {
                // Status 8 is DownloadManager.STATUS_SUCCESSFUL; failed downloads show no
                // snackbar.
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("status")) == 8) {
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    DownloadHelper downloadHelper = this.helper;
                    View content = ((ViewGroup) downloadHelper.activity.findViewById(android.R.id.content)).getChildAt(0);
                    int[] snackbarAttrs = AppSnackbar.STYLE_ATTRS;
                    ViewGroup viewGroup = null;
                    // Walk up the hierarchy to find a parent able to host the snackbar
                    while (true) {
                        if (content instanceof CoordinatorLayout) {
                            viewGroup = (ViewGroup) content;
                            break;
                        }

                        if ((content instanceof FrameLayout)) {
                            if (content.getId() == android.R.id.content) {
                                viewGroup = (ViewGroup) content;
                                break;
                            } else {
                                viewGroup = (ViewGroup) content;
                            }
                        }

                        if (content != null) {
                            ViewParent viewParent = content.getParent();
                            if ((viewParent instanceof View)) {
                                content = (View) viewParent;
                            } else {
                                content = null;
                            }
                        } else {
                            content = null;
                        }

                        if (content == null) {
                            break;
                        }
                    }

                    if (viewGroup == null) {
                        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                    }
                    Context snackbarContext = viewGroup.getContext();
                    LayoutInflater inflater = LayoutInflater.from(snackbarContext);
                    TypedArray attributes = snackbarContext.obtainStyledAttributes(snackbarAttrs);
                    // The alternate layout is used only when the theme defines both snackbar style
                    // attributes.
                    int resourceId = attributes.getResourceId(0, -1);
                    int resourceId2 = attributes.getResourceId(1, -1);
                    attributes.recycle();
                    SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(
                            (resourceId != -1 && resourceId2 != -1) ? 2131558501 : 2131558434, viewGroup, false);
                    AppSnackbar snackbar = new AppSnackbar(snackbarContext, viewGroup, contentLayout, contentLayout);
                    ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(title);
                    ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView().setTextColor(downloadHelper.activity.getResources().getColor(2131100568, null));
                    ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setTextColor(downloadHelper.activity.getResources().getColor(2131100569, null));
                    snackbar.view.setBackgroundTintList(ColorStateList.valueOf(downloadHelper.activity.getResources().getColor(2131100577, null)));
                    // The action opens the downloaded file by its title, which is assumed to be
                    // its name in the download directory.
                    ClickActionListener clickActionListener = new ClickActionListener(downloadHelper, title);
                    CharSequence text = viewGroup.getContext().getText(2131886219);
                    Button actionView = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
                    // An empty action label hides the button and clears hasAction, and that flag
                    // then affects the timeout below.
                    if (!TextUtils.isEmpty(text)) {
                        snackbar.hasAction = true;
                        actionView.setVisibility(0);
                        actionView.setText(text);
                        actionView.setOnClickListener(new SnackbarActionListener(snackbar, clickActionListener));
                    } else {
                        actionView.setVisibility(8);
                        actionView.setOnClickListener(null);
                        snackbar.hasAction = false;
                    }

                    SnackbarQueue snackbarQueue = SnackbarQueue.getInstance();
                    // Flags 3 cover icons and text, and 4 adds controls when there is an action;
                    // accessibility settings may lengthen the timeout.
                    int recommendedTimeoutMillis = snackbar.accessibilityManager.getRecommendedTimeoutMillis(0, (snackbar.hasAction ? 4 : 0) | 3);
                    SnackbarCallback callback = snackbar.managerCallback;
                    // Any queue change must hold the lock, because the queue state is shared by
                    // every snackbar.
                    synchronized (snackbarQueue.lock) {
                        // If this snackbar is already showing, only its timeout is reset and
                        // rescheduled.
                        if (snackbarQueue.isCurrent(callback)) {
                            SnackbarTimeoutRecord currentRecord = (SnackbarTimeoutRecord) snackbarQueue.currentRecord;
                            currentRecord.duration = recommendedTimeoutMillis;
                            ((Handler) snackbarQueue.handler).removeCallbacksAndMessages(currentRecord);
                            snackbarQueue.scheduleTimeout((SnackbarTimeoutRecord) snackbarQueue.currentRecord);
                        } else {
                            SnackbarTimeoutRecord nextRecord = (SnackbarTimeoutRecord) snackbarQueue.nextRecord;
                            boolean isNext;
                            if (nextRecord == null) {
                                isNext = false;
                            } else {
                                isNext = nextRecord.callback.get() == callback;
                            }
                            if (isNext) {
                                ((SnackbarTimeoutRecord) snackbarQueue.nextRecord).duration = recommendedTimeoutMillis;
                            } else {
                                snackbarQueue.nextRecord = new SnackbarTimeoutRecord(recommendedTimeoutMillis, callback);
                            }

                            SnackbarTimeoutRecord currentRecord = (SnackbarTimeoutRecord) snackbarQueue.currentRecord;
                            // The new record waits as next while the current one is cancelled; it
                            // is shown at once only when nothing is current or the cancel does not
                            // go through.
                            if (currentRecord == null || !snackbarQueue.cancel(currentRecord, 4)) {
                                snackbarQueue.currentRecord = null;
                                snackbarQueue.showNext();
                            }
                        }
                    }
                }

                // The cursor is closed whatever the status, so it is never left open.
                cursor.close();
            }
        }

        // This runs for every broadcast, and with an empty title it scans the download directory
        // itself.
        MediaScannerConnection.scanFile(context, new String[]{new File(DownloadHelper.downloadDirectory, title).getPath()}, null, new EmptyScanCompletedListener());
    }
}
