/*
 * Holds a response listing line addresses and endpoint arrays, where equality and hashing use only
 * action and lines.
 */
package net.ku.ku.module.ts.data.rs.response

data class LineListResp(
     var action: String,
     var lines: Array<String>,
     var backuplines: Map<String, String>,
     var gameDataUrl: Array<String>,
     var liveScoreUrl: Array<String>,
     var ballLiveUrl: Array<String>,
     val server: String="",
     var tsAPI: Array<String>,
     var multiLoginUrl: String){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LineListResp

        if (action != other.action) return false
        // contentEquals compares array elements, where a data class's generated equals compares
        // array references.
        if (!lines.contentEquals(other.lines)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        // Hashes the same two fields that equals checks, so equal instances hash alike.
        result = 31 * result + lines.contentHashCode()
        return result
    }
}
