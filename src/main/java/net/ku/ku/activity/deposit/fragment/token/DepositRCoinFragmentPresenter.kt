/*
 * Presenter for the R Coin deposit fragment; a single BaseModel backs both the deposit and common
 * API helpers built from it.
 */
package net.ku.ku.activity.deposit.fragment.token

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.module.common.appstate.FragmentPresenter

class DepositRCoinFragmentPresenter(fragment: DepositRCoinFragment) : FragmentPresenter<DepositRCoinFragment>(fragment) {
    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(this.baseModel)
    val apiCommon = BasePresenter.ApiCommon(this.baseModel)
}
