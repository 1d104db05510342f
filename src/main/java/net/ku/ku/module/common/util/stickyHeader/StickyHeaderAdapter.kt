/*
 * Lets an adapter mark positions as headers and finds them by linear scans over itemCount. Each
 * search returns -1 when no header matches, and the sticky view uses them to choose which header
 * to pin and where the next one starts.
 */
package net.ku.ku.module.common.util.stickyHeader

import androidx.recyclerview.widget.RecyclerView

abstract class StickyHeaderAdapter<VH : RecyclerView.ViewHolder?> : RecyclerView.Adapter<VH>() {
    abstract fun isHeader(position: Int): Boolean

    fun firstHeaderPos(): Int {
        val size = itemCount
        for (i in 0 until size) {
            if (isHeader(i)) {
                return i
            }
        }

        return -1
    }

    /**
     * Scans forward from the position after currentPos. For example, with headers at 0 and 5,
     * currentPos 2 gives 5, and currentPos 5 gives -1.
     */
    fun getNextHeaderPos(currentPos: Int): Int {
        val size = itemCount
        var i = currentPos + 1
        if (i >= size) {
            return -1
        }

        while (i < size) {
            if (isHeader(i)) {
                return i
            }

            i++
        }

        return -1
    }

    /**
     * Walks backward from currentPosition, which may itself be a header. An out-of-range position
     * yields -1 without scanning.
     */
    fun getCurrentHeaderPos(currentPosition: Int): Int {
        val itemCount = itemCount
        if (currentPosition < 0 || itemCount <= currentPosition) {
            return -1
        }

        var pos = currentPosition
        while (pos >= 0) {
            if (isHeader(pos)) {
                return pos
            }

            pos--
        }

        return -1
    }
}
