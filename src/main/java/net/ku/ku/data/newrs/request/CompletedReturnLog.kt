/*
 * Request body with a sequence number plus an action, an account and a request time, which outside
 * code sets only through their setters.
 */
package net.ku.ku.data.newrs.request

class CompletedReturnLog {

    var sendSN: Int = 0

    /**
     * 動作
     */
    private var action:String = ""

    /**
     * 帳號
     */
    private var account:String = ""

    /**
     * 請求時間
     */
    private var t:String = ""


    fun setAction(action :String) {
        this.action = action
    }

    fun setAccountWithSite(account :String) {
        this.account = account
    }

    fun setT(t :String) {
        this.t = t
    }


}
