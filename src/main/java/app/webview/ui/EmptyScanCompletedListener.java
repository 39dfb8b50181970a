/*
 * Scan-completion callback that ignores its result, passed where MediaScannerConnection.scanFile
 * takes a listener.
 */
package app.webview.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class EmptyScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
