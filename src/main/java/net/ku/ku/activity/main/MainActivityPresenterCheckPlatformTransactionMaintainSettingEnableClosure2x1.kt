/*
 * On a failed maintenance-setting request, sets the activity's transfer maintain state to 1, then
 * passes the throwable, possibly null, to the shared task-failure handler.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class MainActivityPresenterCheckPlatformTransactionMaintainSettingEnableClosure2x1(private val presenter: MainActivityPresenterKt, private val result: Throwable?) : ()->Unit {
    override fun invoke() {
        presenter.activity()?.updateTransferMaintain(1)
        KuHelper.onTaskFailure(ApiFailure.ApiCheckPlatformTransactionMaintainSettingEnable, result, presenter.activity())
    }
}
