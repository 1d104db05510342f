package net.ku.sm.activity.view.privateBeautyRecord

/**
 * Values sent as selectWeek in requests; OneWeek is 2, and TwoWeek, 3, is the other week.
 */
const val OneWeek = 2//第一週查的代號

const val TwoWeek = 3//第二週查的代號
