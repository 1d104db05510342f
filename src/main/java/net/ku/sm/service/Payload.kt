/*
 * Gson-mapped record with PascalCase JSON keys, plus a lowercase exp, holding a user's account,
 * program mode and type, user type, room, site, mode, location, device and private-anchor-room
 * flag.
 */
package net.ku.sm.service

import com.google.gson.annotations.SerializedName

data class Payload(

	@SerializedName("Account")
	val account: String,

	@SerializedName("ProgramMode")
	val programMode: ProgramMode,

	@SerializedName("ProgramType")
	val programType: ProgramType,

	@SerializedName("UserType")
	val userType: UserType,

	/** 格式：型別 int */
	@SerializedName("WatchingAnchorChannelId")
	val watchingAnchorChannelId: Int?,

	@SerializedName("RoomId")
	val roomId: String,

	@SerializedName("Site")
	val site: Int,

	@SerializedName("ModeId")
	val modeId: Int,

	@SerializedName("Location")
	val location: UserLocatePage,

	@SerializedName("Device")
	val device: Int,

	@SerializedName("exp")
	val exp: Long,

	@SerializedName("IsPrivateAnchorRoom")
	val isPrivateAnchorRoom: Boolean,
)
