/*
 * Builds the notification inbox screen. Each call to loadNotifications first prunes expired
 * records and schedules a badge update, then reads the remaining records and inflates one row per
 * record into the list container. Rows whose status is 1 get the focused background and grey text,
 * and any other status counts as unread. After every load, if the host is a WebViewActivity, its
 * allReadEnabled flag is set and its options menu is invalidated, so the menu state follows the
 * list. notificationViews mirrors the rows in list order and is released on detach.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sonyericsson.androidapp.callevio.BadgeWorker;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;

import java.util.ArrayList;

public class InboxFragment extends Fragment {
    public LinearLayout rootLayout;
    /**
     * Raw list whose elements are SQLiteHelper.NotificationInfo. It is replaced on each load, and
     * the index given to each row's click listener points into it.
     */
    public ArrayList notifications;
    public ArrayList notificationViews;
    /**
     * Grey is resolved once in onCreate, before any view exists, and is applied to the text of
     * read rows.
     */
    public int textColor;
    public InboxListener listener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textColor = getResources().getColor(R.color.grey, null);

        // An "open" inbox event with no extra data is sent each time this fragment is created.
        PrcLogSender.getInstance().sendInboxEvent(getContext(), "open", null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is restored from saved state, no view is returned and nothing is
        // loaded, so rootLayout is not set by this call.
        if (savedInstanceState != null) {
            return null;
        }
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_inbox, container, false);
        // rootLayout must be assigned before loading, because loadNotifications only fills the
        // list when rootLayout is non-null.
        loadNotifications();
        return rootLayout;
    }

    /**
     * Load notifications data from {@link SQLiteHelper} based on {@link SQLiteHelper.NotificationInfo}
     * to UI
     */
    public final void loadNotifications() {
        // clear the expired notification records first
        SQLiteHelper.getInstance(getContext()).deleteOldNotifications(getActivity());
        // Pruning and the badge update run on every call, even when the view does not exist yet.
        BadgeWorker.scheduleBadgeUpdate(getActivity());

        // The view may not have been created yet
        if (rootLayout == null) {
            // Without a view there are no rows, so the host's mark-all-read option is turned off
            // and its menu is redrawn.
            if (getActivity() instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) getActivity();
                activity.allReadEnabled = false;
                activity.invalidateOptionsMenu();
            }
            return;
        }
        // A null result and an empty result both fall through to the empty-hint branch below.
        notifications = SQLiteHelper.getInstance(getContext()).getNotifications(getActivity());
        if (notifications != null && !notifications.isEmpty()) {
            rootLayout.findViewById(R.id.inbox_empty_result_hint).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.notification_list_scroll).setVisibility(View.VISIBLE);
            LinearLayout listContainer = rootLayout.findViewById(R.id.notifications_list);
            if (notifications == null || notifications.isEmpty()) {
                if (getActivity() instanceof WebViewActivity) {
                    WebViewActivity activity = (WebViewActivity) getActivity();
                    activity.allReadEnabled = false;
                    activity.invalidateOptionsMenu();
                }
                return;
            }

            // The list is reused across loads, and clearing it keeps it in step with the rows
            // rebuilt below.
            if (notificationViews == null) {
                notificationViews = new ArrayList<>(notifications.size());
            } else {
                notificationViews.clear();
            }

            SQLiteHelper.NotificationInfo item;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Stays true only if every record has status 1. For statuses [1, 0, 1] it ends false,
            // so the host option is enabled.
            boolean isAllRead = true;

            // Old rows are removed first so that repeated loads do not stack duplicate rows.
            listContainer.removeAllViews();
            for (int i = 0; i < notifications.size(); i++) {
                item = (SQLiteHelper.NotificationInfo) notifications.get(i);
                // The row is inflated against listContainer for its layout params but not
                // attached; addView below attaches it.
                RelativeLayout notificationItem = (RelativeLayout) inflater.inflate(R.layout.notification_item, listContainer, false);
                TextView title = notificationItem.findViewById(R.id.notification_item_title);
                TextView content = notificationItem.findViewById(R.id.notification_item_summary);
                TextView time = notificationItem.findViewById(R.id.notification_item_time);

                if (item.getStatus() == 1) {
                    notificationItem.setBackgroundResource(R.drawable.inbox_item_focused);
                    title.setTextColor(textColor);
                    content.setTextColor(textColor);
                    time.setTextColor(textColor);
                } else {
                    isAllRead = false;
                }

                title.setText(item.getTitle());
                content.setText(item.getSummary());
                time.setText(item.getTime());
                // The listener receives this fragment and the row's index i into notifications.
                notificationItem.setOnClickListener(new InboxItemClickListener(this, i));
                listContainer.addView(notificationItem);
                notificationViews.add(notificationItem);
            }
            if (getActivity() instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) getActivity();
                // The option is enabled only when at least one unread row was found.
                activity.allReadEnabled = !isAllRead;
                activity.invalidateOptionsMenu();
            }
        } else {
            // When the inbox is empty, the hint replaces the scroll area.
            rootLayout.findViewById(R.id.inbox_empty_result_hint).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.notification_list_scroll).setVisibility(View.GONE);

            if (getActivity() instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) getActivity();
                activity.allReadEnabled = false;
                activity.invalidateOptionsMenu();
            }
        }
    }

    public void setInboxListener(InboxListener listener) {
        this.listener = listener;
    }

    public interface InboxListener {
        void onNotificationClick(SQLiteHelper.NotificationInfo item);
    }

    @Override
    public final void onDetach() {
        // Drops the references to the row views so they are not held after detach.
        if (notificationViews != null) {
            notificationViews.clear();
            notificationViews = null;
        }
        super.onDetach();
    }
}
