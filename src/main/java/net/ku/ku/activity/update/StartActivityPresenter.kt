/*
 * Checks with the server whether the client's IP may access the app, for StartActivity. The
 * server's message is stored as the client IP and pushed to the KURs service. The presenter also
 * tells the activity how to react to the two refusal status codes. The data and error halves of
 * the result are checked independently, so a single response can both store an IP and trigger
 * error handling. Transport failures and exceptions thrown while handling an error are only
 * written to the failure log.
 */
package net.ku.ku.activity.update

import net.ku.ku.AppApplication
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.response.CheckClientIPAddressIsAllowAccessResp
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class StartActivityPresenter(context: StartActivity) :
    ActivityPresenter<StartActivity>(context){

    val apiCommon = BasePresenter.ApiCommon(BaseModel())

    /**
     * 取得IP 限制權限
     */
    fun checkClientIPAddressIsAllowAccess(){
        // The result is a pair: first holds the error response and second holds the data response.
        // Either one may be null.
        apiCommon.ApiCheckClientIPAddressIsAllowAccess().done { result ->
            val dataResp = result.second

            if (dataResp != null) {
                val data = dataResp.data as CheckClientIPAddressIsAllowAccessResp
                val message = data.message
                // The message is saved and sent only when KuRegexUtil accepts it as an IP address.
                // Any other message text is ignored here.
                if (KuRegexUtil.checkIPAddress(message)) {
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.ClientIP.toString(), message)

                    // Runs after the preference write, so the KURs service can read the IP that
                    // was just stored.
                    KURs.getInstance(AppApplication.applicationContext).sendPublicIP()
                }
            }

            val errorResp = result.first

            // This is not an else branch: error handling runs even when a data response was also
            // processed.
            if (errorResp != null) {
                try {
                    activityCall {
                        // Only SC4001 and SC4014 get a reaction. Both first call preGoToOther;
                        // every other status code falls through to the empty branch.
                        val statusCode = StatusCode.getEnum(errorResp.error.code)
                        when (statusCode) {
                            StatusCode.SC4001 -> {
                                activity()?.preGoToOther()
                                activity()?.checkClientIPAddressIsAllowAccessError(errorResp.error.message)
                            }
                            StatusCode.SC4014 -> {
                                activity()?.preGoToOther()
                                KuHelper.onApiStatusCode(errorResp, activity())
                            }
                            else -> {}
                        }
                    }
                } catch (e: Exception) {
                    // Only exceptions thrown inside this error-handling block land here. They are
                    // logged under the same API name as network failures.
                    Report.addApiFailureLog(ApiFailure.ApiCheckClientIPAddressIsAllowAccess.getName(), e.message)
                }
            }
        }.fail { exception ->
            Report.addApiFailureLog(
                ApiFailure.ApiCheckClientIPAddressIsAllowAccess.getName(),
                exception
            )
        }
    }
}
