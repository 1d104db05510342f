/*
 * One ranking entry. Fields after name default to zero, false, -1 or an empty string, so rank,
 * preview and name are enough to build one.
 */
package net.ku.sm.activity.view.rank

import java.math.BigDecimal

data class RankData(
    val rank: Int,
    val preview: String?,
    val name: String,
    val num: BigDecimal = BigDecimal.ZERO,
    val live: Boolean = false,
    val level: Int = -1,
    val liveId: String = "",
    val meas: String = "",
    val isPrivate: Boolean = false,
    val liveLang: Int = -1,
)
