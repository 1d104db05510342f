/*
 * Lets a BaseSMLoginUtil subclass travel in a Parcel: writeToParcel stores the Class as a
 * Serializable, and CREATOR reads that one value back to rebuild the data object.
 */
package net.ku.sm.util.login

import android.os.Parcel
import android.os.Parcelable

data class BaseSMLoginData(
        val c: Class<out BaseSMLoginUtil>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(c)
    }

    companion object CREATOR : Parcelable.Creator<BaseSMLoginData> {
        override fun createFromParcel(parcel: Parcel): BaseSMLoginData {
            return BaseSMLoginData(parcel.readSerializable() as Class<BaseSMLoginUtil>)
        }

        override fun newArray(size: Int): Array<BaseSMLoginData?> {
            return arrayOfNulls(size)
        }
    }
}
