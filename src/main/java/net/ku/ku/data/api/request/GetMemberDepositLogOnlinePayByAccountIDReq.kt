/*
 * Request body asking for the member's online-pay deposit logs of one DepositType.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

class GetMemberDepositLogOnlinePayByAccountIDReq(
    @SerializedName("DepositType")
    val DepositType: Int
): BaseReq()
