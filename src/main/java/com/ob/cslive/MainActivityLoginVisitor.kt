/*
 * Handles the visitor login result: success starts the connection, while failure logs any error
 * code and message and then always calls networkError().
 */
package com.ob.cslive

import android.util.Log
import com.ob.cslive.base.SLog
import com.ob.cslive.model.IApiResult

internal fun MainActivity.loginVisitorResult(isSuccess: Boolean, errorData: IApiResult.ErrorData?) {
    if (isSuccess) {
        startConnect()
    } else {
        errorData?.also {
            val error = "LoginVisitor API error: code:${it.code}, message:${it.message}"
            Log.i(TAG, error)
            SLog.w(error)
        }
        networkError()
    }
}
