package net.ku.sm.activity.view.rhall

/**
 * Type codes compared against incoming data; the value 2 is not defined here.
 */
const val SPORT_TYPE  : Int = 1

const val BEAUTY_TYPE : Int = 3
