/*
 * Holds one cart entry that setData fills in place and that can pass between Android components as
 * a Parcelable. The Parcel constructor reads the four strings in the same order that writeToParcel
 * writes them, so the two must change together.
 */
package net.ku.ku.module.ts.data.rs.request

import android.os.Parcel
import android.os.Parcelable

class CartData() : Parcelable {
    var ball: String? = null
    var aid: String? = null
    var gid: String? = null
    var oid: String? = null

    fun setData(
        ball: String,
        aid: String,
        gid: String,
        play: String,
        id: String,
    ): CartData = this.apply {
        this.ball = ball
        this.aid = aid
        this.gid = gid
        // oid joins play and id with an underscore, so play "a" and id "7" give "a_7".
        this.oid = "${play}_${id}"
    }

    constructor(parcel: Parcel) : this() {
        ball = parcel.readString()
        aid = parcel.readString()
        gid = parcel.readString()
        oid = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ball)
        parcel.writeString(aid)
        parcel.writeString(gid)
        parcel.writeString(oid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CartData> {
        override fun createFromParcel(parcel: Parcel): CartData {
            return CartData(parcel)
        }

        override fun newArray(size: Int): Array<CartData?> {
            return arrayOfNulls(size)
        }
    }

}
