/*
 * Fetches remote configuration in a background job and waits for the result. doWork returns at
 * once when offline; otherwise it passes fetchConfig a ConfigCheckCallback holding a one-count
 * latch and blocks until that latch reaches zero or four minutes pass.
 */
package com.sonyericsson.androidapp.callevio;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.callevio.listeners.ConfigCheckCallback;

import com.sonyericsson.androidapp.callevio.remote.RemoteConfigImplVolley;
import com.sonyericsson.androidapp.callevio.util.AppUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConfigCheckWorker extends Worker {

    public ConfigCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        if(!AppUtil.isNetworkAvailable(this.getApplicationContext())){
            return Result.success();
        }

        RemoteConfigImplVolley remoteConfig = new RemoteConfigImplVolley(getApplicationContext());
        CountDownLatch latch = new CountDownLatch(1);
        remoteConfig.fetchConfig(new ConfigCheckCallback(this, latch));
        try {
            // The job reports success after a timeout or an interrupt as well, so WorkManager
            // never retries it.
            latch.await(4L, TimeUnit.MINUTES);
        } catch(InterruptedException e) {
            e.getMessage();
        }
        return Result.success();
    }
}
