/*
 * Handles the CSLive login result for MainActivity. On success, and only when
 * MActivity.csLiveLoginData is present, it shows the main layout and copies the service status
 * into MActivity's shared static fields. It then renders the bulletin as HTML with clickable links
 * and fills the hot-question grid, where tapping an item stores its question ID and calls
 * connect(). On failure it shows an error view built from errorData if that is present, otherwise
 * from errorMessage.
 */
package com.ob.cslive

import android.util.Log
import android.view.View
import com.ob.cslive.base.MActivity
import com.ob.cslive.base.SLog
import com.ob.cslive.model.IApiResult
import com.ob.cslive.util.CsLinkMovementMethod
import com.ob.cslive.util.TextUtils
import com.zennevia.htmlspanner.HtmlSpanner

internal fun MainActivity.loginCSLiveResult(isSuccess: Boolean, errorData: IApiResult.ErrorData?, errorMessage: String?) {
    // A true isSuccess with null login data falls through to the error branches; with no error
    // data and no message, nothing on screen changes.
    if (isSuccess && MActivity.csLiveLoginData != null) {
        layoutLoading.visibility = View.GONE
        layoutMain.visibility = View.VISIBLE

        //記錄底座給的客服狀態
        MActivity.csLiveLoginData?.let {
            // Missing fields fall back to defaults: not VIP, empty conversation ID, 3 maximum
            // connections, and zero upload limit and count. LastBEAccountID is copied even when it
            // is null.
            MActivity.isVIP = it.isVIP ?: false
            MActivity.LastConversationID = it.lastConversationID ?: ""
            MActivity.LastBEAccountID = it.lastBEAccountID
            MActivity.MaxConnect = it.maxConnect ?: 3

            MActivity.uploadVideoLimit = it.uploadVideoLimit ?: 0
            MActivity.uploadCount = it.uploadCount ?: 0
            Log.d(TAG, "UploadVideoLimit=${MActivity.uploadVideoLimit} ,UploadCount=${MActivity.uploadCount}")
        }

        MActivity.csLiveLoginData?.welcomeMessage?.let {
            // A null welcome message leaves the earlier MActivity.welcomeMessage unchanged.
            MActivity.welcomeMessage = it
        }

        MActivity.csLiveLoginData?.bulletin?.let {
            var mainBulletin = ""
            if (it.isNotEmpty()) {
                // Newlines are removed before parsing, so line breaks have to come from the HTML
                // markup.
                mainBulletin = it.replace("\n","")    //記得把\n拿掉

                Log.i(TAG, "mainBulletin:$mainBulletin")

                // The spanner takes the TextView's current color and text size as its base
                // styling.
                val spanner = HtmlSpanner(tvBulletin.currentTextColor, tvBulletin.textSize)

                val spanned = spanner.fromHtml(mainBulletin)
                tvBulletin.text = TextUtils.noTrailingwhiteLines(spanned)
                val linkMovement = CsLinkMovementMethod.linkifyHtml(tvBulletin)
                // Each link tap opens its href through openWebPage; returning true marks the click
                // as handled.
                linkMovement.setOnLinkClickListener { _, href ->
                    Log.i(TAG, "link url:$href")
                    openWebPage(href)
                    return@setOnLinkClickListener true
                }

                layoutBulletin.visibility = View.VISIBLE
                layoutNoBulletin.visibility = View.GONE
            } else {
                layoutBulletin.visibility = View.GONE
                layoutNoBulletin.visibility = View.VISIBLE
            }
        } ?: run {
            layoutBulletin.visibility = View.GONE
            layoutNoBulletin.visibility = View.VISIBLE
        }

        setImageUrl(MActivity.csLiveLoginData?.imageUrl ?: "")
        val hotQuestionList =  MActivity.csLiveLoginData?.hotQuestionTitleList ?: listOf()
        // The click handler indexes the same list that the adapter shows, so a tapped position
        // maps to the matching question.
        adapterProblem = ProblemAdapter(this, MActivity.imageUrl, hotQuestionList)
        gvProblem.run {
            adapter = adapterProblem
            isExpanded = true   //直接完整顯示
            setOnItemClickListener { parent, view, position, id ->
                val hotQuestionTitle = hotQuestionList[position]
                MActivity.QuestionID = hotQuestionTitle.questionID
                // The question ID is stored in shared state before connect() runs.
                connect()
            }
        }
        // 若系統判定此設備為重複登入，APP顯示訊息
        if (isRepeatAccess) showRepeatAccessDialog()
    } else if (errorData != null) {
        errorData.also {
            val code: Int = it.code  //注意此編碼-代表 CSLive給的
            val apiError = it.message
            val apiErrorMsg = "Login API error: code:$code, message:$apiError"
            Log.i(TAG, apiErrorMsg)
            SLog.w(apiErrorMsg)
            when (code) {
                // Only this code gets its own message; every other code shows the API message
                // through the format string.
                93005 -> {
                    showErrorView(getString(R.string.cs_msg_error_930005))
                }
                else -> {
                    showErrorView(getString(R.string.cs_msg_error_format, apiError))
                }
            }
        }
    } else if (errorMessage != null) {
        errorMessage.also {
            showErrorView(it)
        }
    }
}
