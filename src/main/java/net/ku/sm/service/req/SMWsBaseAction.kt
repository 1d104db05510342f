/*
 * Common contract: every request exposes the action name it is sent under.
 */
package net.ku.sm.service.req

interface SMWsBaseAction {
    val action: String
}
