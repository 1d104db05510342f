/*
 * Request body with a sequence number, an action and an account; outside code sets the last two
 * only through setters.
 */
package net.ku.ku.data.newrs.request

class CheckSpecificLogReq {

    var sendSN: Int = 0

    /**
     * 動作
     */
    private var action:String = ""

    /**
     * 帳號
     */
    private var account:String = ""

    fun setAction(action :String) {
        this.action = action
    }

    fun setAccountWithSite(account :String) {
        this.account = account
    }


}
