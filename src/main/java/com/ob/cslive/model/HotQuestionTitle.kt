package com.ob.cslive.model

/**
 * No SerializedName here, so JSON keys must match these property names exactly.
 */
data class HotQuestionTitle(
    val Content: String,
    val ImagePath: String,
    val ImagePathForAPP : String,
    val QuestionID: Int,
    val Title: String
)
