package com.sonyericsson.androidapp.callevio.prc;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PrcWorker extends Worker {
    /**
     * @param context  The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public PrcWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    // Registers with PRC and waits up to four minutes for the callback
    @Override
    public final Result doWork() {
        CountDownLatch latch = new CountDownLatch(1);
        WorkerRegisterCallback callback = new WorkerRegisterCallback(latch);
        PushRegister.getInstance().register(getApplicationContext(), callback);
        try {
            // An interrupt or a timeout ends the wait early; the result is the same as when
            // registration finished.
            latch.await(4L, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }
        return Result.success();
    }
}
