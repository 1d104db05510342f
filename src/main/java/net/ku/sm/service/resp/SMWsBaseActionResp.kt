/*
 * Shared contract for websocket action responses: each one exposes its action name.
 */
package net.ku.sm.service.resp

interface SMWsBaseActionResp {
    val action: String
}
