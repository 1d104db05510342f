/*
 * Request body for a paged bonus record query, bounded by start and end time strings; Gson writes
 * each field under its SerializedName key.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class BonusReq(
		@SerializedName("RecordTimeStart")
		val recordTimeStart: String,
		@SerializedName("RecordTimeEnd")
		val recordTimeEnd: String,
		@SerializedName("PageNumber")
		val pageNumber: Int,
		@SerializedName("RecordCounts")
		val recordCounts: Int

): BaseReq()
