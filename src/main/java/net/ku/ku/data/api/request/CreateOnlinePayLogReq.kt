/*
 * Request body for creating an online-payment deposit log; Gson writes each constructor property
 * under its SerializedName key, and the class extends BaseReq.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class CreateOnlinePayLogReq (
    @SerializedName("DepositAmount")
    val DepositAmount: BigDecimal,
    @SerializedName("DepositType")
    val DepositType: Int,
    @SerializedName("FunctionType")
    val FunctionType: Int,
    @SerializedName("CashFlowType")
    val CashFlowType: Int,
    @SerializedName("BankCode")
    val bankCode: String,
    ) : BaseReq()
