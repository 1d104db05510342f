/*
 * Holds an action record whose page text, shaped "current/total", is parsed to report the current
 * page and whether paging has finished.
 */
package net.ku.ku.module.ts.data.rs

data class TsAction(
    var action: String,
    var asn: Long? = null,
    var sn: Long,
    var page: String
) {
    fun getCurrentPage(): Int {
        var currentPage = 0
        try {
            val splitList: List<String> = page.split("/")
            if (splitList.isNotEmpty()) {
                currentPage = splitList[0].toInt()
            }
        } catch (e: Exception) {
        }
        return currentPage
    }

    /**
     * A parse failure leaves both counts at 0, so unparsable text returns true; "4" alone keeps
     * current at 4 and total at 0, returning false.
     */
    fun isFinish(): Boolean {
        var currentPage = 0
        var totalPage = 0
        try {
            val splitList: List<String> = page.split("/")
            if (splitList.isNotEmpty()) {
                currentPage = splitList[0].toInt()
                totalPage = splitList[1].toInt()
            }
        } catch (e: Exception) {
        }
        return currentPage == totalPage
    }
}
