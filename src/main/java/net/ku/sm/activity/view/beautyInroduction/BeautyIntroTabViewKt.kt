/*
 * Integer tab identifiers that the tab view compares and reports to listeners.
 */
@file:JvmName("BeautyIntroTabViewKt")

package net.ku.sm.activity.view.beautyInroduction

const val BeautyIntroPhoto = 0
const val BeautyIntroDonate = 1
