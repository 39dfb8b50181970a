/*
 * Holds a Boolean inbox status as observable LiveData; reading it treats an unset value as false.
 */
package com.sonyericsson.androidapp.callevio;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class InboxViewModel extends   ViewModel {

    public final MutableLiveData<Boolean> inboxStatus = new MutableLiveData<>();

    public boolean getInboxStatus() {
        if (inboxStatus.getValue() == null) {
            return false;
        }
        return inboxStatus.getValue();
    }

    public void setInboxStatus(Boolean status) {
        // LiveData.setValue must be called on the main thread.
        inboxStatus.setValue(status);
    }
}
