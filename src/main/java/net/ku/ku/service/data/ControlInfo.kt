/*
 * Gson-mapped control data holding a list of icon source strings, empty by default.
 */
package net.ku.ku.service.data

import com.google.gson.annotations.SerializedName

data class ControlInfo(

    @SerializedName("iconUrl")
    val iconUrl: ArrayList<String> = ArrayList(),        // 圖標 src array

)
