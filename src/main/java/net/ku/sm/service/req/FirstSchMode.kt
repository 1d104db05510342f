/*
 * Source-retained IntDef that limits an annotated Int type to 10, 11 or 12; lint enforces it and
 * it leaves nothing at runtime.
 */
package net.ku.sm.service.req

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
@IntDef(FirstSchMode.Schedule, FirstSchMode.Beauty, FirstSchMode.Sport)
annotation class FirstSchMode {
    companion object {
        const val Schedule = 10 // 賽程結果
        const val Beauty = 11 // 美女
        const val Sport = 12 // 體育
    }
}
