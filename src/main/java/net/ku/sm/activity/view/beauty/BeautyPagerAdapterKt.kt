/*
 * View-type codes: MainViewType for the middle page, PreViewType for the side pages.
 */
@file:JvmName("BeautyPagerAdapterKt")

package net.ku.sm.activity.view.beauty

const val MainViewType = 0
const val PreViewType = 1
