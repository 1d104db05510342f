/*
 * Pairs a chosen domain with candidate domains and returns the next candidate on each next() call,
 * wrapping around.
 */
package net.ku.sm.util

import net.ku.sm.data.ws.response.WsData

data class SldpHlsTestResult(
    val result: WsData.Domain, val tUrls: List<WsData.Domain>
) {
    var nextIndex: Int? = null
    operator fun next(): WsData.Domain? {
        if (tUrls.isEmpty()) {
            return null
        }
        val size = tUrls.size
        // Example: with 3 candidates and the last match at index 2, calls return indices 0, 1, 2,
        // 0.
        var idx = if (nextIndex == null) -1 else (nextIndex!! + 1) % size
        // resultとidが一致する最後のセットの次からnextIndexを開始する
        if (nextIndex == null) {
            for ((index, d) in tUrls.withIndex()) {
                if (d.id == result.id) {
                    idx = (index + 1) % size
                }
            }
        }
        // If no id matches, idx stays -1 and nextIndex stays null, so every call returns null.
        return if (idx != -1) {
            nextIndex = idx
            tUrls[idx]
        } else {
            null
        }
    }
}
