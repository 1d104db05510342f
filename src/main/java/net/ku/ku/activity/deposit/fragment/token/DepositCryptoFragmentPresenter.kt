/*
 * Presenter for DepositCryptoFragment that creates one BaseModel and hands that same instance to
 * both the deposit and the common API helpers.
 */
package net.ku.ku.activity.deposit.fragment.token

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.module.common.appstate.FragmentPresenter

class DepositCryptoFragmentPresenter(fragment: DepositCryptoFragment) : FragmentPresenter<DepositCryptoFragment>(fragment) {
    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(baseModel)
    val apiCommon = BasePresenter.ApiCommon(baseModel)

    fun start() {

    }
}
