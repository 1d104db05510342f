/*
 * Orders SelectData items ascending by their data field read as a nullable Int; compareValues
 * ranks null before any number.
 */
package net.ku.sm.activity.view

import java.util.Comparator

import kotlin.comparisons.compareValues

import net.ku.sm.util.SelectDataManager

class LikeBeautyViewClosure<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
		return compareValues(
			(a as SelectDataManager.SelectData<*>).data as Int?,
			(b as SelectDataManager.SelectData<*>).data as Int?
		)
	}
}
