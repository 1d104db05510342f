package net.ku.sm.activity.view.beauty

private const val OnPageSelectedStart = "onPageSelectedStart"
private const val OnPageSelectedEnd = "onPageSelectedEnd"
/**
 * Shared across the package; its unit is not shown in this file.
 */
const val FLING_PASS = 50
