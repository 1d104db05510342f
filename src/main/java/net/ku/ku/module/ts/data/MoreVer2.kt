/*
 * Mutable data class holding a number, an icon, a title and a text color.
 */
package net.ku.ku.module.ts.data

data class MoreVer2(
    var no: Int,
    var icon: Int,
    var title: String,
    var textColor: Int
)
