package app.callevio.listeners;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when a button is clicked.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Identifier of the button this listener is attached to.
     */
    public final int buttonId;

    /**
     * Constructor.
     *
     * @param buttonId identifier of the button
     */
    public DismissDialogClickListener(final int buttonId) {
        this.buttonId = buttonId;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface,
                        final int which) {
        // Every id dismisses the dialog; only the default case also checks it for null.
        switch (buttonId) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.dismiss();
                break;
            default:
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                break;
        }
    }
}
