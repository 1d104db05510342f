/*
 * Marker interface with no members, implemented by PWsNoCon and PWsNoCon2Establish.
 */
package net.ku.sm.service.push

interface SMSysEvent
