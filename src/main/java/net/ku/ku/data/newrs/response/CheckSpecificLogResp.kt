/*
 * Response with a result code, action, account and sequence number, all read-only to outside code.
 */
package net.ku.ku.data.newrs.response

class CheckSpecificLogResp {
    /**
     *執行結果
     */
    var rl: Int = 0
        private set

    /**
     *動作
     */
    val action :String = ""

    /**
     * 帳號
     */
    val account :String = ""

    var sendSN: Int = 0
        private set
}
