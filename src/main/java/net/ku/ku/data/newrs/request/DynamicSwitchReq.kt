/*
 * Request body with a sequence number, an action and a request time; the last two are set only
 * through setters.
 */
package net.ku.ku.data.newrs.request

class DynamicSwitchReq {

    var sendSN: Int = 0

    /**
     * 動作
     */
    private var action:String = ""


    /**
     * 請求時間
     */
    private var t:String = ""


    fun setAction(action :String) {
        this.action = action
    }

    fun setT(t :String) {
        this.t = t
    }

}
