package net.ku.sm.activity.view.rank

/**
 * Row view types for the two kinds of rank list.
 */
private const val BeautyType = 0
private const val DonateType = 1
