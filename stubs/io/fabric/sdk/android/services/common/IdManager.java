/*
 * Stand-in for Fabric's id manager type, which a kit is handed and returns.
 */
package io.fabric.sdk.android.services.common;

public class IdManager {
}
