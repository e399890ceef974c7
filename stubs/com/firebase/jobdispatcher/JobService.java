/*
 * Stand-in for Firebase JobDispatcher's job service. Google Play's scheduler is the host: it starts
 * the service and calls onStartJob with the job, and onStopJob when it stops the job early.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // Only logs; the library reports this to the scheduler.
        Log.i("JobService", "job " + job.getTag() + " finished, reschedule " + needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
