/*
 * Hooks a deposit screen can implement. getPayment, createOnlinePayLog and setBtnSubmitEnableFlag
 * default to doing nothing, while every implementer must supply checkOtherDialog.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.GetPaymentResItem

interface DepositMethod {
    fun getPayment(itemList: List<GetPaymentResItem>){}
    fun createOnlinePayLog(bankCodeId: String){}
    fun setBtnSubmitEnableFlag(isEnable: Boolean){}

    fun checkOtherDialog(runDone: (() -> Unit)?)

}
