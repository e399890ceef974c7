/*
 * Stand-in for Firebase JobDispatcher's job and its builder: the service, tag, constraints,
 * lifetime, recurrence, trigger and replace flag the app asks for.
 */
package com.firebase.jobdispatcher;

import java.util.Arrays;

public final class Job implements JobParameters {
    private Class<? extends JobService> service;
    private String tag;
    private int[] constraints = new int[0];
    private int lifetime;
    private boolean recurring;
    private Trigger.ExecutionWindow trigger;
    private boolean replaceCurrent;

    Job() {
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Job " + tag + " for " + service.getSimpleName() + ", constraints " + Arrays.toString(constraints)
                + ", lifetime " + lifetime + ", recurring " + recurring + ", window " + trigger
                + ", replace " + replaceCurrent;
    }

    public static final class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setConstraints(int[] constraints) {
            job.constraints = constraints;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Builds without the check the library's builder runs, and returns the builder's single
         * Job, so setter calls made later still change a job already built.
         */
        public Job build() {
            return job;
        }
    }
}
