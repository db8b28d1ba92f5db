/*
 * Callback contract reporting, for a device identified by MAC, success, return to idle, or entry
 * into a changing state.
 */
package com.tellevan.bleFloodlight.base.parse;

public interface ExcuteStatusListener {
    void excuteSuccess(String mac);
    void toIdle(String mac);
    void toChangingStatus(String mac);
}
