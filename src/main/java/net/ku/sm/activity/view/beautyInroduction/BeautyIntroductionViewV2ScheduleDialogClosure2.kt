/*
 * A factory function object that builds a new BeautyIntroScheduleDialog from the stored Context on
 * every call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.content.Context

internal class BeautyIntroductionViewV2ScheduleDialogClosure2(private val context: Context) : () -> BeautyIntroScheduleDialog {

    override fun invoke(): BeautyIntroScheduleDialog {
        return BeautyIntroScheduleDialog(context)
    }
}
