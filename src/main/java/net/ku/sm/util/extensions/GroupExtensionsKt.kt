/*
 * Adds or removes view ids in a ConstraintLayout Group by rebuilding referencedIds through a set,
 * which also drops duplicate ids. After an add, visibility is reassigned so the newly referenced
 * views take it on.
 */
package net.ku.sm.util.extensions

import androidx.constraintlayout.widget.Group

/**
 * @param add 代表增加此 Group 的 View，反之則是移除
 */
fun Group.updateReferenceIds(
    add: Boolean,
    vararg targetId: Int
) {

    referencedIds
        .toMutableSet()
        .let {
            if (add) {
                it.addAll(targetId.toList())
            } else {
                it.removeAll(targetId.toSet())
            }

            it.toIntArray()
        }.let {
            referencedIds = it
            // 重新套用可見度到新加入的 View
            if(add) visibility = visibility
        }
}
