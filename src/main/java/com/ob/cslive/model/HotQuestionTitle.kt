/*
 * Gson model of one question entry; unannotated fields map to JSON keys spelled exactly like the
 * property.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

data class HotQuestionTitle(
    val Content: String,
    @SerializedName("ImagePath") val imagePath: String,
    val ImagePathForAPP : String,
    @SerializedName("QuestionID") val questionID: Int,
    @SerializedName("Title") val title: String
)
