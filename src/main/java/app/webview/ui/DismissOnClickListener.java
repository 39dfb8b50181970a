/*
 * Dialog button listener that closes the dialog when built with dismissOnClick set to true and
 * otherwise leaves it showing.
 */
package app.webview.ui;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    /**
     * When false, a click leaves the dialog open; the which argument naming the pressed button is
     * never read.
     */
    public final boolean dismissOnClick;

    public DismissOnClickListener(int mode, boolean dismissOnClick) {
        this.mode = mode;
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every mode behaves the same: dismiss the dialog when requested
        switch (mode) {
            case 0:
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                break;
            case 1:
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                break;
            case 2:
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                break;
            default:
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                break;
        }
    }

}
