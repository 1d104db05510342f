/*
 * Acts on the complaint-eligibility answer: true opens the complaint box, false shows a blocking
 * dialog saying complaints are limited to once in five minutes.
 */
package net.ku.ku.activity.main

import net.ku.ku.R
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

class MainActivityPresenterCheckIsCanComplaintClosure1x2x1(private val resp: DataResp<Boolean>, private val presenter: MainActivityPresenterKt) : ()->Unit {
    override fun invoke() {
        if (resp.getData()) {
            presenter.activity()?.goComplainBox()
        } else {
            // Unlike the true branch, this runs even when presenter.activity() returns null.
            KuDialogHelper.showAndBlock(DialogMessage(
                    presenter.activity(),
                    R.string.complain_complain_must_once_in_five_mins))
        }
    }
}
