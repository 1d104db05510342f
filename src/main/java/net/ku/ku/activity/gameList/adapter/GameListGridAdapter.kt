package net.ku.ku.activity.gameList.adapter

/**
 * View type constants for the grid; each value must stay distinct.
 */
private const val normal_type_span1 = 1

private const val normal_type_span2 = 2

private const val normal_type_span_animation = 3

private const val split_type_span_animation = 31
