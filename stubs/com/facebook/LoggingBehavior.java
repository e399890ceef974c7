/*
 * Stand-in for the Facebook SDK's logging behaviours: the one the app turns on.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
