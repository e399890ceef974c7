/*
 * Stand-in for Google Play's job scheduler, the host of the app's jobs (not rebuilt here): it keeps
 * and logs each job it is given. The host later starts a job's service and calls its onStartJob(job).
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GooglePlayDriver {
    private static final List<Job> scheduled = new ArrayList<>();

    public GooglePlayDriver(Context context) {
    }

    /** The jobs scheduled in this process, for the host that runs them. */
    public static synchronized List<Job> scheduledJobs() {
        return Collections.unmodifiableList(new ArrayList<>(scheduled));
    }

    synchronized int schedule(Job job) {
        // Appends even a same-tag replaceCurrent job, which Play replaces.
        scheduled.add(job);
        Log.i("GooglePlayDriver", "scheduled " + job);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
