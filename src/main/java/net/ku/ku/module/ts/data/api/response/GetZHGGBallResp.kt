/*
 * Maps the ZHGG ball reply. With no @SerializedName, JSON keys must match the property names
 * exactly, such as BallName.
 */
package net.ku.ku.module.ts.data.api.response

data class GetZHGGBallResp(
    var ZHGGBall: List<ZHGGBallResp>
) {
    data class ZHGGBallResp(
        var BallName: String,
        var BallTypeFullName: String
    )
}
