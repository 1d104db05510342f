/*
 * Gson fills six boolean switches from the keys GameI to GameVI; a key missing from the response
 * keeps its initializer, so V and VI default off.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class GetPlatformTransferMainSettingResp {
    @SerializedName("GameV")
    var gameV = false

    @SerializedName("GameVI")
    var gameVI = false

    @SerializedName("GameI")
    var gameI = true

    @SerializedName("GameII")
    var gameII = true

    @SerializedName("GameIII")
    var gameIII = true

    @SerializedName("GameIV")
    var gameIV = true
}
