/*
 * Receives the result of a remote config request made for ConfigCheckWorker and counts the
 * worker's latch down once per outcome. On success, when the config's terms revision date is
 * newer, it sets a re-agreement flag, posts a re-agree notification, sets a badge flag and
 * schedules a badge update. Failure and a null model go straight to the countdown, so every path
 * that returns releases the waiting worker.
 */
package app.callevio.listeners;

import android.content.Context;

import com.sonyericsson.androidapp.callevio.BadgeWorker;
import com.sonyericsson.androidapp.callevio.ConfigCheckWorker;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;
import com.sonyericsson.androidapp.callevio.remote.RemoteConfig;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.NotificationUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.util.concurrent.CountDownLatch;

public final class ConfigCheckCallback implements RemoteConfig.RequestCallback {

    public final ConfigCheckWorker worker;
    /**
     * Counted down once per callback, so a thread waiting on it resumes only after the preference
     * writes and scheduling have run.
     */
    public final CountDownLatch latch;

    public ConfigCheckCallback(ConfigCheckWorker worker, CountDownLatch latch) {
        this.worker = worker;
        this.latch = latch;
    }

    @Override
    public void onSuccess(ConfigModel configModel) {
        if (configModel != null) {
            String newRevisionDate = configModel.getTermsItem().getRevisionDate();
            Context context = worker.getApplicationContext();
            boolean isRevisionDateNewer = AppUtil.isRevisionDateNewer(context, newRevisionDate);

            // The four steps below run only when AppUtil.isRevisionDateNewer returns true for the
            // received date.
            if (isRevisionDateNewer) {
                Context flagContext = worker.getApplicationContext();
                // The application context is fetched again for each step; the preference writes
                // are skipped when it is null, while the notification and badge calls receive it
                // without a check.
                if (flagContext != null) {
                    PreferencesUtil.setBooleanPreference(flagContext, "PrefsLounge", "NeedReAgreement", true);
                }
                NotificationUtil.showPromotionReagreeNotification(worker.getApplicationContext());
                Context badgeContext = worker.getApplicationContext();
                if (badgeContext != null) {
                    PreferencesUtil.setBooleanPreference(badgeContext, "PrefsLounge", "ShowPromotionBadge", true);
                }
                BadgeWorker.scheduleBadgeUpdate(worker.getApplicationContext());
            }
        }
        // Reached after success both with and without a model, releasing one count.
        latch.countDown();
    }

    @Override
    public void onFailure() {
        latch.countDown();
    }
}
