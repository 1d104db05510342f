/*
 * Receives the customer-service login info from CSLive: it logs realName, conversation ID and
 * status, stores realName in shared preferences under Key.CustomerServiceId, and then calls
 * CrashHandlerKt.writeMemberErrorLog.
 */
package net.ku.ku.activity.sub.fragment

import com.ob.cslive.base.CSLiveCallback

import net.ku.ku.AppApplication
import net.ku.ku.base.CrashHandlerKt
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

class ServiceFragmentOnResumeClosure internal constructor() : CSLiveCallback {
    override fun getLogInfoAck(
            realName: String,
            clientToken: String,
            customerServiceToken: String,
            conversationID: String,
            status: Boolean
    ) {

        Constant.LOGGER.debug("realName:{} ,conversationID:{} ,status:{}", realName, conversationID, status)
        // Stored whatever status is, since the status value is only logged.
        MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.CustomerServiceId.toString(), realName)
        // 取得客服資訊後寫入error log
        CrashHandlerKt.writeMemberErrorLog()
    }
}
