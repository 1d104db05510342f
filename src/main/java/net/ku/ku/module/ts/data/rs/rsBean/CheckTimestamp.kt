/*
 * Tracks paged loading of league details for one mode and ball. updateData appends each fetched
 * page and counts it, and checkPage compares that count with the total page number derived from
 * endPage and counts. pageCount starts at 1, so the first page counts as loaded at construction.
 */
package net.ku.ku.module.ts.data.rs.rsBean

import net.ku.ku.module.ts.data.TSLeagueDetail
import net.ku.ku.value.Constant

data class CheckTimestamp(
    val endPage: Int,
    var currentPage: Int,
    val asn: Long,
    val mode: Int,
    val ball: String,
    val date: String? = null,
    val rs: String,
    val counts: Int,
    var data: List<TSLeagueDetail>
) {
    // 已載入的頁數
    private var pageCount: Int = 1
    // 總頁數：endPage 除以每頁筆數，有餘數則加一頁；endPage 為 0 時為 1
    private val maxCount = run {
        // Worked example: endPage 45 and counts 20 give 2 full pages plus 1 for the remainder, so
        // maxCount is 3.
        if (endPage != 0) {
            (endPage / counts) + if ((endPage % counts) > 0) 1 else 0
        } else {
            1
        }
    }

    fun checkPage(): Boolean? {
        Constant.LOGGER.info("TSRs checkTimestamp currentPage: {}, endPage: {} pageCount: {} maxCount: {}, rs: {}", currentPage, endPage, pageCount, maxCount, rs)
        // false means pages remain, true means all are loaded, and null means more pages were
        // added than expected.
        return when {
            pageCount < maxCount -> false
            pageCount == maxCount -> true
            else -> null
        }
    }

    fun updateData(data: List<TSLeagueDetail>, mode: Int, ball: String, currentPage: Int): Boolean {
        // A page for another mode or ball is rejected and leaves data, currentPage and pageCount
        // unchanged.
        return if ((this.mode == mode && this.ball == ball)) {
            this.data += data
            this.currentPage = currentPage
            this.pageCount++
            true
        } else {
            false
        }
    }
}
