/*
 * Holds one ball type's count, names, dates and defaults, plus a list of per-entry count details.
 */
package net.ku.ku.module.ts.data.api.response

data class GetBallTypeCountResp(
    var BallCount: Int,
    var BallName: String,
    var GameType: String,
    var BallTyp: String,
    var Date: String,
    var BallCountInfo: List<BallCountInfoResp>,
    var BallDefault: String,
    var GGDefaultQueryDate: String
) {
    /**
     * Each entry repeats its own BallName and BallTyp next to BallId and LiveWhether.
     */
    data class BallCountInfoResp(
        var BallNumber: String,
        var BallName: String,
        var BallTyp: String,
        var LiveWhether: Boolean,
        var BallId: String,
    )
}
