/*
 * Request with no fields of its own, sending only action "liveList" and the shared-counter "dc".
 */
package net.ku.sm.service.req

class LiveList : SMWsAction() {
    override val action: String = "liveList"
}
