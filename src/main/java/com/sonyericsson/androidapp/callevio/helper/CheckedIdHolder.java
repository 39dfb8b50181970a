package com.sonyericsson.androidapp.callevio.helper;

/**
 * Shared between the staging URL dialog's checkbox listener and its buttons: the id of the checked
 * checkbox, or -1 when none is checked.
 */
public final class CheckedIdHolder {
    /**
     * Holds the int default of 0 until the first write.
     */
    public int checkedId;
}
