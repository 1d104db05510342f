package net.ku.sm.service

/**
 * A one-argument action: what MxEventBus hands each pushed event to.
 */
typealias SAction1Arg<K> = (K) -> Unit
