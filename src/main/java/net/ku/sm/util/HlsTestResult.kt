/*
 * Holds one chosen stream entry and the candidate list, and next() walks that list as a ring. The
 * first call starts just after the entry whose first value matches result's, and nextIndex then
 * advances by one modulo size.
 */
package net.ku.sm.util

import android.net.Uri

data class HlsTestResult(
        val result: Pair<Int, Uri>?,
        val urls: List<Pair<Int, Uri>>
)
{
    var nextIndex: Int? = null

    fun next(): Pair<Int, Uri>?
    {
        if (urls.isEmpty())
        {
            return null
        }

        val size = urls.size
        // For example, with size 3 and nextIndex 2, next becomes 0.
        var next = when (nextIndex)
        {
            null -> -1
            else -> (nextIndex!! + 1) % size
        }

        //尋找exclude後的第一個url
        if (nextIndex == null)
        {
            // If nothing matches, next stays -1 and null is returned.
            urls.forEachIndexed { index, pair: Pair<Int, Uri> ->
                if (pair.first == result?.first)
                {
                    //上次result 之後的index
                    next = (index + 1) % size
                    return@forEachIndexed
                }
            }
        }

        return when (next)
        {
            -1 -> null
            else ->
            {
                nextIndex = next
                urls[next]
            }
        }
    }
}
