/*
 * Pairs a PkPlItem with an integer countdown time; both fields are mutable.
 */
package net.ku.ku.module.ts.data

class BetUpdateItem(
    var pkPlItem: PkPlItem,
    var countDownTime: Int
)
