/*
 * Orders the entries of a "more odds" list by parsing each item's key, a string whose fields are
 * joined by "<@>", into ranking numbers. compareTo calls setSortValue on both items first, so the
 * derived fields are rebuilt from the current itemKey on every comparison and both objects are
 * changed as a side effect. Items are ranked by the QQQ flag, then the group-3 flag, then pjbj or
 * apx, then the fixed sortValue table, and finally by the name field.
 */
package net.ku.ku.module.ts.data

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * 更多 賠率排序物件
 */
class TSOddsMoreItem(itemKey: String?): Comparable<TSOddsMoreItem> {
    /**
     * Expected to hold at least five "<@>"-separated fields: code, name, pjbj, apx and group
     * number. With fewer fields every sort value keeps its default.
     */
    var itemKey: String? = null
    var subList: MutableList<TSOddsMoreItem>? = null
    var childCount: Int? = 0
    var visibility: Boolean = true    // 是否顯示此項目
    var showChilds: Boolean = true    // 是否顯示其底下的項目

    // 以下是為了排序而存在的變數
    var apx: Int = 9999
    /**
     * These five fields are overwritten by setSortValue on each comparison, so any value assigned
     * to them directly is lost once compareTo runs.
     */
    var isGrp3: Int = 0
    var pjbj: Int = 9999
    var isQQQ: Int = 0
    var sortValue: Int = 9999

    init {
        this.itemKey = itemKey
    }

    override fun compareTo(other: TSOddsMoreItem): Int {
        this.setSortValue()
        other.setSortValue()

        // QQQ 項目排在最後
        if (isQQQ > other.isQQQ) {
            return 1
        } else if (isQQQ < other.isQQQ) {
            return -1
        }

        // 第 3 組的項目排在其他項目後面
        if (isGrp3 > other.isGrp3) {
            return 1
        } else if (isGrp3 < other.isGrp3) {
            return -1
        }

        val ret: Int
        // Group-3 items rank by apx and all others by pjbj. Both default to 9999, so a zero or
        // empty field sorts after any value that is set.
        ret = if (isGrp3 == 0) {
            if (pjbj > other.pjbj) 1 else if (pjbj < other.pjbj) -1 else 0
        } else {
            if (apx > other.apx) 1 else if (apx < other.apx) -1 else 0
        }

        if (ret != 0) {
            return ret
        }

        if (sortValue > other.sortValue) {
            return 1
        } else if (sortValue < other.sortValue) {
            return -1
        }

        // The last tie-breaker is a plain String comparison of the second field. If either key is
        // null, the items compare as equal.
        val thisName = itemKey?.split("<@>")?.get(1)
        val otherName = other.itemKey?.split("<@>")?.get(1)

        if (thisName != null && otherName != null) {
            if (thisName > otherName) {
                return 1
            } else if (thisName < otherName) {
                return -1
            }
        }
        return 0
    }

    private fun setSortValue() {
        // Reset first so that a key which no longer matches a rule does not keep values from an
        // earlier comparison.
        apx = 9999
        isGrp3 = 0
        pjbj = 9999
        isQQQ = 0
        sortValue = 9999

        val items: List<String> = itemKey?.split("<@>") ?: listOf()
        if (items.isNotEmpty() && items.size >= 5) {
            if (items[4].toInt() == 3) {
                isGrp3 = 1
            }

            if (items[2].isNotEmpty()
                && items[2].toInt() != 0) {
                pjbj = items[2].toInt()
            }

            if (items[3].isNotEmpty()
                && items[3].toInt() != 0) {
                apx = items[3].toInt()
            }

            // For example, "SC1<@>x<@>0<@>5<@>1" gives pjbj 9999 (zero keeps the default), apx 5,
            // isGrp3 0 and sortValue 1. The SC codes count only in group 1, while BD_0 through QQQ
            // match in any group.
            if (items[0] == "SC0"
                && items[4].toInt() == 1) {
                sortValue = 0
            } else if (items[0] == "SC1" && items[4].toInt() == 1) {
                sortValue = 1
            } else if (items[0] == "SC2" && items[4].toInt() == 1) {
                sortValue = 2
            } else if (items[0] == "SC11" && items[4].toInt() == 1) {
                sortValue = 3
            } else if (items[0] == "SC12" && items[4].toInt() == 1) {
                sortValue = 4
            } else if (items[0] == "SC13" && items[4].toInt() == 1) {
                sortValue = 5
            } else if (items[0] == "SC14" && items[4].toInt() == 1) {
                sortValue = 6
            } else if (items[0] == "BD_0") {
                sortValue = 7
            } else if (items[0] == "BD_1") {
                sortValue = 8
            } else if (items[0] == "RQS") {
                sortValue = 9
            } else if (items[0] == "BQC") {
                sortValue = 10
            } else if (items[0] == "RFDXDYDS") {
                sortValue = 11
                if (items[1] == AppApplication.applicationContext.getString(R.string.ts_play_type_spe_1)) {
                    sortValue = 12
                } else if (items[1] == AppApplication.applicationContext.getString(R.string.ts_play_type_spe_2)) {
                    sortValue = 13
                } else if (items[1] == AppApplication.applicationContext.getString(R.string.ts_play_type_spe_3)) {
                    sortValue = 14
                }
            } else if (items[0] == "QQQ") {
                isQQQ = 1
                sortValue = 15
            }

            // These name checks run after the code table. A name containing the spe_6 string drops
            // to 9999, and one containing the qqq string is moved to the end. The qqq check comes
            // last, so it wins when both match.
            if (items[1].contains(AppApplication.applicationContext.getString(R.string.ts_play_type_spe_6))) {
                sortValue = 9999
            }

            if (items[1].contains(AppApplication.applicationContext.getString(R.string.ts_play_type_qqq))) {
                isQQQ = 1
                sortValue = 15
            }
        }
    }
}
