package net.ku.sm.activity.view.beautyInroduction

/**
 * View type ids for the adapter rows; each must stay distinct.
 */
private const val MAIN = 0
private const val TAB = 1
private const val PHOTO = 2
private const val RANK = 3
private const val NoPHOTO = 4
private const val NoRANK = 5
