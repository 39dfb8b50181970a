package com.sonyericsson.androidapp.callevio.prc;

import app.net.RegistrationResult;
import app.net.ResultCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Lets PrcWorker stop waiting once the registration has a result, whatever the result is.
 */
public class WorkerRegisterCallback implements ResultCallback {
    public final CountDownLatch latch;

    public WorkerRegisterCallback(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onResult(RegistrationResult result) {
        // Each result counts the latch down once, whether or not the registration succeeded.
        latch.countDown();
    }
}
