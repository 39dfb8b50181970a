/*
 * Button handler for dialogs whose effect depends only on the action given at construction. The
 * activity reference is cast to Launcher or FragmentActivity inside the matching branch, so the
 * caller must pair each action with a host of that type.
 */
package app.callevio.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.fragment.app.FragmentActivity;

import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

/**
 * Click action is chosen at construction, not by the clicked button id: 0 closes the launcher task, 1
 * clears web data, any other value opens this app's system settings page.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int action;
    /**
     * Used as the context for the settings intent, and cast per branch: action 0 needs a Launcher
     * and action 1 a FragmentActivity.
     */
    public final Activity activity;

    public DialogClickHandler(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            default:
                // The dialog is dismissed before leaving, and the URI is "package:" followed by
                // getPackageName(), which targets this app's application-details page.
                dialog.dismiss();
                Activity permActivity = activity;
                String packageName = permActivity.getPackageName();
                Intent settingsIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + packageName)
                );
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task rather than on
                // this activity's stack.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                permActivity.startActivity(settingsIntent);
                break;

            case 1:
                dialog.dismiss();

                // A null callback means removal runs without completion notice; flush then writes
                // the cookie store's state to persistent storage.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();

                // Web storage data is deleted for all origins.
                WebStorage.getInstance().deleteAllData();

                FragmentActivity storageActivity = (FragmentActivity) activity;
                // Only a WebViewActivity host reloads its page after the clearing; other
                // FragmentActivity hosts just lose the data.
                if (storageActivity instanceof WebViewActivity) {
                    ((WebViewActivity) storageActivity).reloadWebView();
                }
                break;

            case 0:
                ((Launcher) activity).finishAndRemoveTask();
                break;
        }
    }
}
