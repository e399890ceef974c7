/*
 * Stand-in for the type of a Fabric task's dependencies.
 */
package io.fabric.sdk.android.services.concurrency;

public interface Task {
}
