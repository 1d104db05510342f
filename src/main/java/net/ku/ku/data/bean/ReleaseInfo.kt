/*
 * Carries a mode number and two strings between Android components by flattening them into a
 * Parcel and rebuilding them through CREATOR.
 */
package net.ku.ku.data.bean

import android.os.Parcel
import android.os.Parcelable

data class ReleaseInfo(val mode:Int, val path:String, val captcha:String) : Parcelable {
    override fun describeContents()= 0

    /**
     * The write order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flag:Int){
        parcel.run {
            writeInt(mode)
            writeString(path)
            writeString(captcha)
        }
    }

    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<ReleaseInfo> = Creator()
    }

    class Creator : Parcelable.Creator<ReleaseInfo> {
        override fun createFromParcel(parcel: Parcel): ReleaseInfo {
            // A null string read from the parcel throws here.
            return ReleaseInfo(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ReleaseInfo?> {
            return arrayOfNulls(size)
        }
    }
}
