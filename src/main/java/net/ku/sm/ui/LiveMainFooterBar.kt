package net.ku.sm.ui

/**
 * Footer item indices, zero-based in order.
 */
private const val MAIN_FOOTER_LIVE = 0

private const val MAIN_FOOTER_LIKE = 1

private const val MAIN_FOOTER_RANK = 2

private const val MAIN_FOOTER_SCHEDULE = 3

private const val MAIN_FOOTER_MORE = 4
