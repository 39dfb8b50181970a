/*
 * Sends the device's advertising ID with device, customer and consent-time details to a URL from
 * resources, at most once per calendar day. enqueueAdIdSend checks user agreement,
 * AppUtil.canSendAdId and the yyyyMMdd date stored as SendAdIdDate in PrefsLounge, records today's
 * date, and enqueues a unique one-time request. doWork later reads the ID through Play services,
 * builds the JSON body and queues a POST on the Volley queue shared through AdIdVolleyHelper.
 */
package com.sonyericsson.androidapp.callevio.adid;

import androidx.work.ExistingWorkPolicy;

import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.fragments.GPServiceFragment;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;

public class AdIdSendWorker extends Worker {

    public AdIdSendWorker(
            Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueAdIdSend(Context context) {
        // Sent at most once a day
        if (!PreferencesUtil.isUserAgreed(context) || !AppUtil.canSendAdId(context) || AppUtil.formatCurrentDate("yyyyMMdd").equals(context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("SendAdIdDate", ""))) {
            return;
        }

        String today = AppUtil.formatCurrentDate("yyyyMMdd");

        // The date is saved before the work is enqueued or run, so a second call on the same day
        // returns early even if enqueueing fails or the upload never succeeds.
        SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
        editor.putString("SendAdIdDate", today);
        editor.apply();

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AdIdSendWorker.class);
        requestBuilder.addTag("ADID_SEND_WORKER_TAG");
        OneTimeWorkRequest request = requestBuilder.build();

        try {
            // KEEP leaves a pending or running request with the same unique name in place instead
            // of replacing it; the IllegalStateException that WorkManager.getInstance throws when
            // it has not been initialised is dropped.
            WorkManager.getInstance(context).enqueueUniqueWork("ADID_SEND_WORKER_TAG", ExistingWorkPolicy.KEEP, request);
        } catch (IllegalStateException ignored) { }
    }

    @Override
    public final Result doWork() {
        // Result.failure ends this run without a retry, and the stored date still blocks another
        // attempt today.
        if (!GPServiceFragment.PlayServicesResult.SUCCESS.equals(GPServiceFragment.checkPlayServices(getApplicationContext()))) {
            return Result.failure();
        }
        String advertisingId = null;
        try {
            // This call blocks, which doWork allows because it runs off the main thread; any
            // exception leaves the ID null so the check below fails the work.
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
        } catch (Exception e) { }

        if (TextUtils.isEmpty(advertisingId)) {
            return Result.failure();
        }

        Context context = getApplicationContext();
        AdIdVolleyHelper volleyHelper;
        // The shared helper is created under the class lock, and its context must be set before
        // getRequestQueue because the queue is built from it.
        synchronized (AdIdVolleyHelper.class) {
            if (AdIdVolleyHelper.instance == null) {
                AdIdVolleyHelper helper = new AdIdVolleyHelper();
                helper.context = context;
                helper.requestQueue = helper.getRequestQueue();
                AdIdVolleyHelper.instance = helper;
            }
            volleyHelper = AdIdVolleyHelper.instance;
        }
        RequestQueue requestQueue = volleyHelper.getRequestQueue();
        String url = context.getString(R.string.url_post_ad_id);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_id", advertisingId);
            jsonObject.put("product_model", Build.MODEL);
            jsonObject.put("product_name", AppUtil.getProductName());
            jsonObject.put("customer_id", AppUtil.getCustomerId());

            // The re-agreement time takes precedence over the first agreement time; if neither is
            // stored, the empty string fails to parse and the catch below ends the run.
            String postAgreementAcceptDate = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("ReAgreementAcceptDate", "");
            if (TextUtils.isEmpty(postAgreementAcceptDate)) {
                postAgreementAcceptDate = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("AgreementAcceptDate", "");
            }

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            Date date = inputFormat.parse(postAgreementAcceptDate);

            DateTimeFormatter formatter = DateTimeFormatter.ISO_INSTANT;
            // ISO_INSTANT prints UTC, so a stored offset of +09:00 is shifted back nine hours and
            // the result ends in Z.
            String approveDateTime = formatter.format(date.toInstant());
            jsonObject.put("approve_datetime", approveDateTime);

            String postDateTime = formatter.format(new Date().toInstant());
            jsonObject.put("post_datetime", postDateTime);
        } catch (Exception e) {
            // Any JSON or date failure returns success, so WorkManager does not retry and nothing
            // is sent.
            return Result.success();
        }

        // Passing a JSON body makes Volley send a POST; the empty listeners ignore both the reply
        // and any error, and success is returned once the request is queued.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(url, jsonObject,
                response -> { }, error -> { });

        // Retry settings
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(3000, 5, 0f);
        // A 3000 ms timeout, up to 5 retries and a zero backoff multiplier keep every attempt at
        // 3000 ms, for up to six attempts in all.
        jsonObjectRequest.setRetryPolicy(retryPolicy);

        // Adding the request to the queue
        requestQueue.add(jsonObjectRequest);

        return Result.success();
    }
}
