/*
 * Stand-in for Firebase JobDispatcher's job parameters: what the host hands the job service.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
