/*
 * Holds a member's account data and makes it Parcelable so it can be passed between Android
 * components. writeToParcel writes the nine constructor fields in a fixed order, and Creator reads
 * them back in that same order. sid and isDeposit are not written, so a copy rebuilt from a Parcel
 * has them reset to null and false. The integer constants are compared with memberStatus to decide
 * whether gifts show.
 */
package net.ku.sm.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Values for memberStatus; only AttachAccount is tested here, in checkToShowGift.
 */
const val NormalAccount = 0
const val TestAccount = 1
const val AttachAccount = 2
/**
 * 帳號訊息
 */
data class AccountInfo(
    val member: String,
    val nickName: String,
    val site: Int,
    val level: Int,
    val showFreePoint: Boolean,
    val memberStatus: Int,
    val projectSite: ProjectSite,
    val freeCoinType: Int,
    val testProject: Boolean = false
) : Parcelable {
    /**
     * Set after construction, so it is left out of equals, hashCode and the Parcel, but toString
     * prints it.
     */
    var sid: String? = null

    //是否曾出入金成功
    var isDeposit = false

    /**
     * Gifts show for every status except AttachAccount.
     */
    fun checkToShowGift(): Boolean {
        return memberStatus != AttachAccount
    }

    fun isSpRoom(chVal: String?): Boolean {
        // Alpha compares against one channel value, while Uat and Product share the other; a null
        // chVal never matches.
        return chVal == if (projectSite == ProjectSite.Alpha) "smlive001" else "smlive021"
    }

    override fun toString(): String {
        // When sid is unset it prints as the quoted text null.
        return "{" +
                "\"member\":\"${member}\"," +
                "\"nickName\":\"${nickName}\"," +
                "\"site\":${site}," +
                "\"level\":${level}," +
                "\"showFreePoint\":${showFreePoint}," +
                "\"memberStatus\":${memberStatus}," +
                "\"projectSite\":\"${projectSite}\"," +
                "\"freeCoinType\":${freeCoinType}," +
                "\"testProject\":${testProject}," +
                "\"sid\":\"${sid}\"," +
                "\"isDeposit\":${isDeposit}" +
                "}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(member)
        parcel.writeString(nickName)
        parcel.writeInt(site)
        parcel.writeInt(level)
        // Booleans are stored as the ints 1 or 0.
        parcel.writeInt(if (showFreePoint) 1 else 0)
        parcel.writeInt(memberStatus)
        // The enum is stored by name, so valueOf on the reading side must find the same constant.
        parcel.writeString(projectSite.name)
        parcel.writeInt(freeCoinType)
        parcel.writeInt(if (testProject) 1 else 0)
    }

    class Creator : Parcelable.Creator<AccountInfo> {
        override fun createFromParcel(parcel: Parcel): AccountInfo {
            // Reads must follow the write order exactly; a null string makes the !! throw.
            return AccountInfo(
                member = parcel.readString()!!,
                nickName = parcel.readString()!!,
                site = parcel.readInt(),
                level = parcel.readInt(),
                showFreePoint = parcel.readInt() != 0,
                memberStatus = parcel.readInt(),
                projectSite = ProjectSite.valueOf(parcel.readString()!!),
                freeCoinType = parcel.readInt(),
                testProject = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AccountInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountInfo> = Creator()
    }
}
