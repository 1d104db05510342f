package net.ku.sm.service.resp

import java.util.concurrent.atomic.AtomicReference
import net.ku.sm.data.ws.response.WsData

/**
 * 最後使用的網址 domain
 */
data class LastUseDomain(
    val lastSldpDomain: AtomicReference<WsData.Domain> = AtomicReference(),
    val lastWsDomain: AtomicReference<WsData.Domain> = AtomicReference()
)
