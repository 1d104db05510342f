/*
 * Gson model of a reply whose optional "Data" object carries result code, integer code and
 * message.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

class FeedbackResponse(

	@field:SerializedName("Data")
	val data: SuccessData? = null
) {

	data class SuccessData(

		@field:SerializedName("ResultCode")
		val resultCode: String,

		@field:SerializedName("ResultIntCode")
		val ResultIntCode: String,

		@field:SerializedName("ResultMessage")
		val ResultMessage: String
	)
}
