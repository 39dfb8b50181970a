/*
 * Serves two roles for WebViewActivity: the result callback for a permission request, and an
 * Observer whose reaction depends on mode. A grant sends a tracking event. A denial shows
 * listText, raises the stored deny count and, once that count reaches 3, shows the OS-settings
 * dialog with a click listener that is created once and kept on the activity. As an observer, mode
 * 1 shows the navigation, and any other mode checks the bottom-navigation item at the received
 * index.
 */
package app.callevio.listeners;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.helper.DialogHelper;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;


import androidx.activity.result.ActivityResultCallback;

public final class WebViewCallback implements ActivityResultCallback, Observer {

    public final WebViewActivity activity;

    public final int mode;

    public WebViewCallback(WebViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Callback for notification permission result
    @Override
    public void onActivityResult(Object result) {
        // Unboxing assumes a non-null Boolean result; null would throw NullPointerException.
        boolean granted = (Boolean) result;
        WebViewActivity activity = this.activity;

        if (granted) {
            Context context = activity.context;
            if (context != null) {
                TrackingWrapper.trackNotificationSettingsChanged(context);
            }
        } else {
            View badge = activity.listText;
            if (badge != null) {
                badge.setVisibility(View.VISIBLE);
            }

            Context context = activity.context;
            if (context != null) {
                PreferencesUtil.setDenyCountUp(context);

                // The count is read back after setDenyCountUp, so the value compared already
                // includes this denial.
                if (PreferencesUtil.getDenyCountOfPushPermission(activity.context) >= 3) {
                    if (activity.permissionDialogListener == null) {
                        // The listener is created lazily and stored on the activity, and
                        // WebViewClickHandler uses the same field, so both share one instance.
                        activity.permissionDialogListener = new DismissDialogClickListener(0);
                    }
                    DialogHelper.showOsSettingDialog(activity, activity.permissionDialogListener);
                }
            }
        }
    }

    @Override
    public void onChanged(Object event) {
        int mode = this.mode;
        WebViewActivity activity = this.activity;
        switch (mode) {
            case 1:
                activity.setNavigationVisible(true);
                break;

            default:
                // The event must be an Integer inside the menu's item range, because getItem
                // throws for an index outside it.
                Integer menuItemIndex = (Integer) event;
                activity.bottomNavigation.getMenu().getItem(menuItemIndex).setChecked(true);
                break;
        }
    }
}
