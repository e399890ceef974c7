/*
 * Runs a recurring background job that calls LeaderboardRankHelper with the leaderboard-position
 * action on an AsyncTask, and schedules that job through FirebaseJobDispatcher at most once per
 * process.
 */
package com.evdeza.fifaarena.fo4.gameservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

public class SyncJobService extends JobService {
    private AsyncTask syncTask;
    /**
     * 720 minutes is 43,200 seconds; because the flex equals the period, each run falls 12 to 24
     * hours after scheduling or after the previous run.
     */
    private static final int SYNC_PERIOD_SECONDS = (int) TimeUnit.MINUTES.toSeconds(720);
    private static final int FLEX_SECONDS = SYNC_PERIOD_SECONDS;
    /**
     * Guards only the current process and resets when the process restarts; setReplaceCurrent then
     * replaces the job already registered under the same tag.
     */
    private static boolean scheduled = false;

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        syncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                LeaderboardRankHelper.handleLeaderboardAction(SyncJobService.this, "ACTION_LEADERBOARD_POSITION");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                jobFinished(jobParameters, false);
            }
        };
        syncTask.execute();
        // Returning true tells the dispatcher the work continues on the AsyncTask, and
        // onPostExecute ends the job with jobFinished and false, so the run is not retried.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a job stopped early is not retried.
        return false;
    }

    public static void schedule(Context context) {
        if (scheduled) return;

        GooglePlayDriver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(driver);
        jobDispatcher.schedule(
                jobDispatcher
                        .newJobBuilder()
                        .setService(SyncJobService.class)
                        .setTag("fifaarena_fetcher_tag")
                        .setConstraints(new int[]{2})
                        .setLifetime(2)
                        .setRecurring(true)
                        .setTrigger(Trigger.executionWindow(SYNC_PERIOD_SECONDS, SYNC_PERIOD_SECONDS +
                                FLEX_SECONDS))
                        .setReplaceCurrent(true)
                        .build()
        );

        scheduled = true;
    }


}
