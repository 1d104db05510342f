/*
 * Holds a response whose Lines list pairs each entry's s_f_id with its s_f_website.
 */
package net.ku.ku.module.ts.data.api.response

/**
 * 会回傳原生命名規則
 */
data class GetALLLinesResp(
    var Lines: List<Line>
) {
    data class Line(
        var s_f_id: String,// 原生命名規則
        var s_f_website: String// 原生命名規則
    )
}
