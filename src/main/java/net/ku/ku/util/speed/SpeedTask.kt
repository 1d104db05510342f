/*
 * Data carried through a speed test. Req describes what to test: category, candidate origins and
 * path, plus flags for banning, filtering and saving the winner under key k. Resp holds one
 * origin's outcome and is filled in by the executor.
 */
package net.ku.ku.util.speed

/**
 * Status strings for Resp.status; the executor writes the same values as literals.
 */
const val speedTaskStatusBan = "ban"
const val speedTaskStatusDone = "done"
const val speedTaskStatusFail = "fail"
const val speedTaskStatusFastest = "fastest"
const val speedTaskStatusRandom = "random"
const val speedTaskStatusSingle = "single"

sealed class SpeedTask {

    data class Req(
        var category: String,
        var origin: Array<String>,
        var path: String
    ) : SpeedTask() {
        var ban: Boolean = false
        var queue: Boolean = false
        var update: Boolean = false
        var k: String = ""
        var filter: Boolean = true

        /**
         * Equality and hash cover category, origin contents, path and k; ban, queue, update and
         * filter are ignored. origin is compared by content rather than by array reference.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Req

            if (category != other.category) return false
            if (!origin.contentEquals(other.origin)) return false
            if (path != other.path) return false
            if (k != other.k) return false

            return true
        }

        override fun hashCode(): Int {
            var result = category.hashCode()
            result = 31 * result + origin.contentHashCode()
            result = 31 * result + path.hashCode()
            result = 31 * result + k.hashCode()
            return result
        }
    }

    data class Resp(
        var URL: String
    ) : SpeedTask() {
        /**
         * period is in ms from request sent to response received; order stays -1 until a success
         * numbers it; net records connectivity at failure time.
         */
        var period: Long = 0L
        var t: Throwable? = null
        var k: String = ""
        var net: Boolean = true
        var order: Int = -1
        var status: String = "default"

        /**
         * Two results are equal when their URLs match, whatever their timing or status.
         */
        override fun equals(other: Any?) = (this === other) || (other is Resp && URL == other.URL)

        override fun hashCode() = URL.hashCode()

        override fun toString() = "Resp(URL=$URL)"
    }
}
