package net.ku.sm.util.extensions

import android.content.res.Resources
import android.util.TypedValue

/**
 * Uses the system display metrics, so it ignores any density override set on an activity's
 * resources.
 */
fun Int.toPxFloat(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
fun Int.toPxInt() = toPxFloat().toInt()

/**
 * 依據轉型種類回復單位後的值，故可回復值為 Int 或 Float，其他則提拋出例外
 */
inline fun <reified T : Any> Int.dpToPx(): T {
    val temp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)

    // Only Float and Int are supported; any other T throws at runtime.
    return when ((T::class.java).kotlin) {
        Float::class -> temp as T
        // toInt truncates, e.g. 1.5 becomes 1.
        Int::class -> temp.toInt() as T
        else -> throw IllegalStateException("Type:${T::class.java.simpleName} Not Support Trans To Px !!!")
    }
}

/**
 * 依據轉型種類回復單位後的值，故可回復值為 Int 或 Float，其他則提拋出例外
 */
inline fun <reified T : Any> Int.spToPx(): T {
    val temp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), Resources.getSystem().displayMetrics)

    return when ((T::class.java).kotlin) {
        Float::class -> temp as T
        Int::class -> temp.toInt() as T
        else -> throw IllegalStateException("Type:${T::class.java.simpleName} Not Support Trans To Px !!!")
    }
}

/**
 * 檢查數值中是否有這個 TARGET(必須兩個值的所有位等值才會是 true)。
 * @param target 特指一個 bit
 * @receiver 總值
 */
fun Int.isContainTarget(target: Int): Boolean {
    // 從左至右以位對比
    // 1 1 -> 1
    // 1 0 -> 0
    // 0 0 -> 0
    // 1000 and 1001 -> 1000 (number isContain target and target is true)
    return and(target) == target
}

/**
 * dp to px as [dpToPx] does, for Int or Float.
 */
inline fun <reified T : Any> Int.toPx(): T = dpToPx()

fun Float.toPX(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
fun Float.toIPX(): Int = toPX().toInt()
