/*
 * Pairs a date string with a mutable list of SportMenu entries.
 */
package net.ku.ku.module.ts.data.rs.rsBean

data class PassMenu(
    var date: String,
    var data: MutableList<SportMenu>
)
