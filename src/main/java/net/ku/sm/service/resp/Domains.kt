/*
 * Indexes Domain entries by Int key, alongside sn.
 */
package net.ku.sm.service.resp

import net.ku.sm.data.ws.response.WsData

/**
 * 單一
 */
data class Domains(
        val domain: Map<Int, WsData.Domain>,
        val sn: Long,
) {

    /**
     * Declared outside the constructor, so equals ignores it and copy() builds a new one.
     */
    val lastUseDomain: LastUseDomain = LastUseDomain()

}
