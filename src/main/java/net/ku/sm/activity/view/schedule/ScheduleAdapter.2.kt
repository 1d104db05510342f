package net.ku.sm.activity.view.schedule

/**
 * Type code for beauty schedules; the dialogs compare currentType against the literal 11, so the
 * two must stay equal.
 */
private const val SCHEDULE_BEAUTY_TYPE = 11

/**
 * Type code for sport schedules; the dialogs compare currentType against the literal 12.
 */
private const val SCHEDULE_SPORT_TYPE = 12
