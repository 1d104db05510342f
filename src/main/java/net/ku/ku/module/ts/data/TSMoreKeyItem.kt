/*
 * Carries the sort keys of one entry and defines how entries order against each other. The
 * constructor sets key and tpx, and setSortValue fills in the rest. compareTo picks a rule set by
 * which resource string appears in apn. It weighs the numeric keys tpx, cc, dy and ds and the
 * emptiness of t, then breaks ties on na, nb and id through compareStringXandY, where null or
 * empty text sorts last. switched decides whether na or nb is compared first, and while neither
 * item has an apn every comparison returns 0.
 */
package net.ku.ku.module.ts.data

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.module.ts.util.TSLeagueSortUtil

class TSMoreKeyItem(key: String, var tpx: Int) : Comparable<TSMoreKeyItem> {
    var t: String? = null
    var na: String? = null
    var nb: String? = null
    var id: String? = null
    var apn: String? = null
    var key: String = key
    /**
     * cc, dy and ds use -1 as their unset value, which compareTo tests for before comparing
     * magnitudes.
     */
    var cc: Int = -1
    var dy: Int = -1
    var ds: Int = -1
    var switched: Boolean = false
    var grp: Int = 0

    /**
     * t, na, nb, id and apn are always overwritten, so an omitted one becomes null, and switched
     * falls back to false; cc, dy, ds and grp change only when a non-null value is passed and keep
     * their earlier value otherwise. key and tpx are not touched here.
     */
    fun setSortValue(
        t: String? = null,
        na: String? = null,
        nb: String? = null,
        id: String? = null,
        apn: String? = null,
        cc: Int? = null,
        dy: Int? = null,
        ds: Int? = null,
        switched: Boolean = false,
        grp: Int? = null,
    ) {
        this.t = t
        this.na = na
        this.nb = nb
        this.id = id
        this.apn = apn
        cc?.let {
            this.cc = it
        }
        dy?.let {
            this.dy = it
        }
        ds?.let {
            this.ds = it
        }
        grp?.let {
            this.grp = it
        }
        this.switched = switched
    }

    override fun compareTo(other: TSMoreKeyItem): Int {
        // The application context resolves the resource strings that apn is matched against as
        // substrings, on every comparison.
        val context = AppApplication.applicationContext

        // The receiver's apn picks the branch, or the other's when the receiver has none; when
        // both are null the pair compares equal.
        val altName = apn ?: other.apn ?: return 0
        // For this rule the order is the result of TSLeagueSortUtil.sortByNEC on t, then cc, then
        // id; na, nb and tpx are never consulted.
        if (altName.contains(context.getString(R.string.ts_play_type_spe_3))) {
            if (TSLeagueSortUtil.sortByNEC(t, other.t) != 0) {
                return TSLeagueSortUtil.sortByNEC(t, other.t)
            }
            // When both cc are set, the larger sorts later: 5 against 2 returns 1, and 2 against 5
            // falls to the next test and returns -1.
            if (cc == -1 && other.cc != -1 || cc > other.cc) {
                return 1
            } else if (cc != -1 && other.cc == -1 || cc < other.cc) {
                return -1
            } else {
                val idCompare = compareStringXandY(id, other.id)
                if (idCompare != 0) {
                    return idCompare
                }
            }
        } else if (altName.contains(context.getString(R.string.ts_play_type_spe_6))) {
            // t 非空的排在后面
            val thisHasT = if (t?.isNotEmpty() == true) {
                1
            } else {
                0
            }
            val otherHasT = if (other.t?.isNotEmpty() == true) {
                1
            } else {
                0
            }
            // An empty t counts as absent, same as null; with equal presence, smaller tpx comes
            // first and the names break the tie.
            if (thisHasT > otherHasT) {
                return 1
            } else if (thisHasT < otherHasT) {
                return -1
            } else {
                if (tpx > other.tpx) {
                    return 1
                } else if (tpx < other.tpx) {
                    return -1
                } else {
                    // Unswitched items compare na, then nb, then id; a tie on all three leaves the
                    // result 0.
                    if (switched.not()) {
                        val nameCompare = compareStringXandY(na, other.na)
                        if (nameCompare != 0) {
                            return nameCompare
                        }
                        val nameBCompare = compareStringXandY(nb, other.nb)
                        if (nameBCompare != 0) {
                            return nameBCompare
                        }
                        val idCompare = compareStringXandY(id, other.id)
                        if (idCompare != 0) {
                            return idCompare
                        }
                    } else {
                        // 先比较 nb，再比较 na
                        val nameBCompare = compareStringXandY(nb, other.nb)
                        if (nameBCompare != 0) {
                            return nameBCompare
                        }
                        val nameCompare = compareStringXandY(na, other.na)
                        if (nameCompare != 0) {
                            return nameCompare
                        }
                        val idCompare = compareStringXandY(id, other.id)
                        if (idCompare != 0) {
                            return idCompare
                        }
                    }
                }
            }
        } else {
            // For grp 3 whose apn also contains ts_play_type_spe_1, tpx, cc, dy and ds are
            // compared first, before the shared tpx, dy and ds checks below, which then find those
            // keys equal.
            if (grp == 3) {
                if (altName.contains(context.getString(R.string.ts_play_type_spe_1))) {
                    if (tpx > other.tpx) {
                        return 1
                    } else if (tpx < other.tpx) {
                        return -1
                    }
                    if (cc == -1 && other.cc != -1 || cc > other.cc) {
                        return 1
                    } else if (cc != -1 && other.cc == -1 || cc < other.cc) {
                        return -1
                    }
                    // dy and ds run the other way from cc: when both are set the smaller sorts
                    // later, so dy 2 against 5 returns 1.
                    if (dy != -1 && other.dy == -1 || dy < other.dy) {
                        return 1
                    } else if (dy == -1 && other.dy != -1 || dy > other.dy) {
                        return -1
                    }
                    if (ds != -1 && other.ds == -1 || ds < other.ds) {
                        return 1
                    } else if (ds == -1 && other.ds != -1 || ds > other.ds) {
                        return -1
                    }
                }
                if (tpx > other.tpx) {
                    return 1
                } else if (tpx < other.tpx) {
                    return -1
                }
                if (dy != -1 && other.dy == -1 || dy < other.dy) {
                    return 1
                } else if (dy == -1 && other.dy != -1 || dy > other.dy) {
                    return -1
                }
                if (ds != -1 && other.ds == -1 || ds < other.ds) {
                    return 1
                } else if (ds == -1 && other.ds != -1 || ds > other.ds) {
                    return -1
                }
            } else {
                // Outside grp 3, cc is compared first, then dy, then ds, with tpx ignored.
                if (cc == -1 && other.cc != -1 || cc > other.cc) {
                    return 1
                } else if (cc != -1 && other.cc == -1 || cc < other.cc) {
                    return -1
                } else {
                    if (dy != -1 && other.dy == -1 || dy < other.dy) {
                        return 1
                    } else if (dy == -1 && other.dy != -1 || dy > other.dy) {
                        return -1
                    } else {
                        if (ds != -1 && other.ds == -1 || ds < other.ds) {
                            return 1
                        } else if (ds == -1 && other.ds != -1 || ds > other.ds) {
                            return -1
                        }
                    }
                }
            }
            // Both grp paths end in the same name tie-break: na, nb, id, or nb, na, id when
            // switched.
            if (switched.not()) {
                val nameCompare = compareStringXandY(na, other.na)
                if (nameCompare != 0) {
                    return nameCompare
                }
                val nameBCompare = compareStringXandY(nb, other.nb)
                if (nameBCompare != 0) {
                    return nameBCompare
                }
                val idCompare = compareStringXandY(id, other.id)
                if (idCompare != 0) {
                    return idCompare
                }
            } else {
                // 先比较 nb，再比较 na
                val nameBCompare = compareStringXandY(nb, other.nb)
                if (nameBCompare != 0) {
                    return nameBCompare
                }
                val nameCompare = compareStringXandY(na, other.na)
                if (nameCompare != 0) {
                    return nameCompare
                }
                val idCompare = compareStringXandY(id, other.id)
                if (idCompare != 0) {
                    return idCompare
                }
            }
        }
        // Reaching here means every key the chosen rule consults was equal.
        return 0
    }

    // 空字符串排在后面
    fun compareStringXandY(x: String? = null, y: String? = null): Int {
        // Null is treated like the empty string, so (null, "a") returns 1 and ("", null) returns
        // 0; two non-empty strings use String.compareTo, so ("b", "a") returns 1 and UTF-16
        // code-unit order decides.
        if (x.isNullOrEmpty() && y.isNullOrEmpty().not()) {
            return 1
        } else if (x.isNullOrEmpty().not() && y.isNullOrEmpty()) {
            return -1
        } else {
            if (x.isNullOrEmpty().not() && y.isNullOrEmpty().not()) {
                if (x != null && y != null) {
                    if (x.compareTo(y) > 0) {
                        return 1
                    } else if (x.compareTo(y) < 0) {
                        return -1
                    }
                }
            }
        }
        return 0
    }
}
