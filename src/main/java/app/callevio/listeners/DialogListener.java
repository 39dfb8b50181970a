/*
 * Empty DialogHelper.DialogHelperListener implementation with no fields or methods of its own.
 */
package app.callevio.listeners;

import com.sonyericsson.androidapp.callevio.helper.DialogHelper;

public final class DialogListener implements DialogHelper.DialogHelperListener {

}
