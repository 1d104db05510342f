/*
 * Posts a conversation rating and feedback text to the feedback endpoint and reports the outcome
 * through the given callback. The request is a FeedBackeRequest turned into JSON by Gson and sent
 * with a blocking call on a new OkHttp client. The reply is parsed as FeedbackResponse, which
 * decides whether success or failed is called.
 */
package com.ob.cslive.base

import android.util.Log

import com.google.gson.Gson
import com.ob.cslive.R
import com.ob.cslive.model.FeedBackeRequest
import com.ob.cslive.model.FeedbackResponse
import com.ob.cslive.util.anko.AnkoAsyncContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

internal class MActivityFeedbackClosure(
    private val conversationID: String,
    private val rating: Int,
    private val feedback: String,
    private val accountToken: String,
    private val serviceToken: String,
    private val addservice: Boolean?,
    private val activity: MActivity,
    private val callback: MActivity.Callback
) :
    (AnkoAsyncContext<MActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<MActivity>) {
        try {
            val feedbackRequest = FeedBackeRequest(
                conversationID,
                rating,
                feedback,
                accountToken,
                serviceToken,
                addservice
            )
            val feedbackJson = Gson().toJson(feedbackRequest)
            val apiURL = MActivity.apiDomain + activity.getString(R.string.cs_api_Feedback)

            val client = OkHttpClient()
            val body =
                RequestBody.create("application/json;charset=utf-8".toMediaTypeOrNull(), feedbackJson)
            val request = Request.Builder()
                .url(apiURL)
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            // A missing body throws here, and the catch block then reports failure.
            val responseStr = response.body!!.string()
            Log.v(activity.TAG, "feedback request=$request")
            Log.v(activity.TAG, "feedback responseStr=$responseStr")
            val feedbackResponse = Gson().fromJson(responseStr, FeedbackResponse::class.java)
            // Because of the ?. chain, a null parse result, null data or any result code other
            // than "Success" all lead to failed.
            if (feedbackResponse?.data?.resultCode == "Success") {
                callback.success()
            } else {
                callback.failed()
            }
        } catch (e: Exception) {
            // Network, URL and parse errors reach the callback as failed instead of propagating.
            e.printStackTrace()
            callback.failed()
        }
    }

}
