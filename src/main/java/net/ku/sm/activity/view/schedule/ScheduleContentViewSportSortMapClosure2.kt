/*
 * Builds a rank table that maps each listed sport type to its position in the listing order, for
 * use when ordering sport choices.
 */
package net.ku.sm.activity.view.schedule

import net.ku.sm.value.Sport

/**
 * 運動種類排序對照表
 */
object ScheduleContentViewSportSortMapClosure2 : () -> Map<Int, Int> {
    override fun invoke(): Map<Int, Int> {
        return mutableMapOf<Int, Int>().apply {
            // size is read before put adds the key, so All gets rank 0, Olympics 1, and so on up
            // to Other at 18, provided all type values are distinct.
            put(Sport.All.type, size)
            put(Sport.Olympics.type, size)
            put(Sport.World.type, size)
            put(Sport.European.type, size)
            put(Sport.Soccer.type, size)
            put(Sport.Basketball.type, size)
            put(Sport.Baseball.type, size)
            put(Sport.Tennis.type, size)
            put(Sport.Puck.type, size)
            put(Sport.Football.type, size)
            put(Sport.Volleyball.type, size)
            put(Sport.Badminton.type, size)
            put(Sport.Handball.type, size)
            put(Sport.WaterPolo.type, size)
            put(Sport.Pingpong.type, size)
            put(Sport.Billiards.type, size)
            put(Sport.Esport.type, size)
            put(Sport.Boxing.type, size)
            // A repeated type value would keep a single key but take the later index, and the
            // following ranks would shift down by one.
            put(Sport.Other.type, size)
        }
    }
}
