package net.ku.sm.activity

/**
 * Four float edges of a rectangle, such as window bounds.
 */
data class ViewPos(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
