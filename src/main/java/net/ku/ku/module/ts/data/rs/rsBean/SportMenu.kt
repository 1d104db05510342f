package net.ku.ku.module.ts.data.rs.rsBean

/**
 * One sport of a menu: its type code and its display name, which may hold one name per language
 * separated by "||".
 */
data class SportMenu(
    var type: String,
    var name: String
)
