/*
 * Stand-in for Firebase JobDispatcher's triggers: the execution window, in seconds from now.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    /**
     * Any bounds are taken here, whereas the library rejects a negative start or an end before the
     * start.
     */
    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        return new ExecutionWindow(windowStart, windowEnd);
    }

    public static final class ExecutionWindow {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindow(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        @Override
        public String toString() {
            return windowStart + "s to " + windowEnd + "s";
        }
    }
}
