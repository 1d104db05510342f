/*
 * Carries a dialog class reference through a Parcel by serializing the Class object and casting it
 * back when read.
 */
package net.ku.sm.ui.transferDialog

import android.os.Parcel
import android.os.Parcelable

data class BaseSMTransferData(
    val c: Class<out BaseSMTransferDialog>
) : Parcelable {

    /**
     * Only the Class type is checked at runtime; the BaseSMTransferDialog bound is not.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(parcel.readSerializable() as Class<out BaseSMTransferDialog>) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(c)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseSMTransferData> {
        override fun createFromParcel(parcel: Parcel): BaseSMTransferData {
            return BaseSMTransferData(parcel)
        }

        override fun newArray(size: Int): Array<BaseSMTransferData?> {
            return arrayOfNulls(size)
        }
    }

}
