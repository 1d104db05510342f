/*
 * Immutable value holder for one schedule entry: ids, date, text fields and counts, with generated
 * equals, hashCode, copy and component functions.
 */
package net.ku.sm.activity.view.schedule

data class ScheduleBeautyData(
    val schId: Int,
    val date: String,
    val isPrivate: Int,
    val liveId: Int,
    val preview: String,
    val liveName: String,
    val like: Int,
    val liveLang: Int,
    val height: Int,
    val weight: Int,
    val meas: String,
    val habit: String,
    val intro: String
)
