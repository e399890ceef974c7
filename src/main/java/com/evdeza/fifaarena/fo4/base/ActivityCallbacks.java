/*
 * Lets an activity learn whether billing setup succeeded or failed.
 */
package com.evdeza.fifaarena.fo4.base;

public interface ActivityCallbacks {
    void onBillingReady();
    void onBillingFailed();
}
