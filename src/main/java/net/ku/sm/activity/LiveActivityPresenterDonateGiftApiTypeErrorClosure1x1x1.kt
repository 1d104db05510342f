/*
 * Runs when a donate request returns a type error. It passes no code to doApiCallBack, so the
 * target check still runs but the caller's function is not invoked.
 */
package net.ku.sm.activity

import net.ku.sm.service.Callback
import net.ku.sm.value.SMApiCode

internal class LiveActivityPresenterDonateGiftApiTypeErrorClosure1x1x1(private val presenter: LiveActivityPresenter,
                                                                     private val cb: Callback<*, SMApiCode>?) : () -> Unit {
    override fun invoke() {
        presenter.doApiCallBack(cb, null, false)
    }

}
