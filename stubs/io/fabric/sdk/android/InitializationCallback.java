/*
 * Stand-in for Fabric's initialization callback type, which a kit is handed.
 */
package io.fabric.sdk.android;

public interface InitializationCallback<Result> {
}
