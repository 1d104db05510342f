/*
 * Marker interface with no members; InfoResp implements it besides SMWsBaseActionResp.
 */
package net.ku.sm.service.resp

interface SMWsActionMtv
