/*
 * Gson request body of account ID, cell phone and question type ID; every field is nullable and
 * defaults to null.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class CheckDisposableServiceCallBackReturnCaptchaCodeReq(
    @SerializedName("AccountID")
    var accountID: String? = null,
    @SerializedName("CellPhone")
    var cellPhone: String? = null,
    @SerializedName("QuestionTypeID")
    var questionTypeID: Int? = null
)
