/*
 * Callbacks that KURsScheduled fires from its pool threads on fixed delays.
 */
package net.ku.ku.service.newrs;

public interface KURsScheduledImpl {
    void onReconnection();
    void onHeartbeat();
    void onGetIP();
}
