/*
 * Sealed base for action responses; its subclasses must share its package and module.
 */
package net.ku.sm.service.resp

sealed class SMWsActionResp : SMWsBaseActionResp
