/*
 * Static helpers that hand back-gesture callbacks to a window's OnBackInvokedDispatcher, where
 * each method fixes the priority instead of taking it from the caller. The two BackPressHandler
 * variants register at PRIORITY_DEFAULT. The default, dialog, menu, sheet, panel and popup
 * variants register at PRIORITY_OVERLAY, so the dispatcher consults those callbacks before
 * default-priority ones. The class is abstract and keeps no state, and every register method only
 * forwards to the dispatcher.
 */
package app.callevio.listeners;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.sonyericsson.androidapp.callevio.fragments.BackInvokedCallback;

public abstract class BackCallbackRegistrar {
    /**
     * Unchecked cast: an object that does not implement OnBackInvokedCallback fails here with
     * ClassCastException, not later at registration.
     */
    public static OnBackInvokedCallback asBackCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    public static void readSystemVersion() {
        String release = Build.VERSION.RELEASE_OR_PREVIEW_DISPLAY;
    }


    /**
     * Registers at PRIORITY_OVERLAY, the same level as the dialog, menu, sheet, panel and popup
     * helpers below.
     */
    public static void registerDefaultCallback(android.window.OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    /**
     * BackPressHandler callbacks go in at PRIORITY_DEFAULT, so an overlay-priority callback on the
     * same dispatcher receives the back event first.
     */
    public static void registerOverlayCallback(android.window.OnBackInvokedDispatcher dispatcher, BackPressHandler callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerDialogCallback(android.window.OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    /**
     * Registers the same way as registerOverlayCallback; only the dispatcher parameter is written
     * without the package prefix.
     */
    public static void registerOverlayCallbackAlt(OnBackInvokedDispatcher dispatcher, BackPressHandler callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerMenuCallback(android.window.OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    public static void registerSheetCallback(android.window.OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    public static void registerPanelCallback(android.window.OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    public static void registerPopupCallback(android.window.OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }


}
