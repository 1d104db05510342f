/*
 * Callbacks that TSRsScheduled invokes from its pool threads at fixed delays.
 */
package net.ku.ku.module.ts.service;

public interface TSRsScheduledImpl {
    void onReconnection();

    void onHeartbeat();

    void onRsApiRequest();
}
