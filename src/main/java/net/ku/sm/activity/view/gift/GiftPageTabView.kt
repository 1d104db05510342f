package net.ku.sm.activity.view.gift

/**
 * Category id compared against tab data as a string, not a number.
 */
internal const val SINGLE_GIFT_GC_ID = "1"
