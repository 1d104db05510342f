/*
 * Gson-mapped holder for a single Long read from or written as JSON "sn".
 */
package net.ku.sm.service

import com.google.gson.annotations.SerializedName

data class ContentSN(
	@SerializedName("sn")
	val sn: Long
)
