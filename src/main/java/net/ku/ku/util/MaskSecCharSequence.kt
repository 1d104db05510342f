package net.ku.ku.util

/**
 * Shows every character as transToChar while keeping the source length, so a masked field keeps
 * its width.
 */
class MaskSecCharSequence(
    val source: CharSequence,
    val transToChar: Char = '\u25CF'
) :
    CharSequence {
    override val length: Int
        get() = source.length

    override fun get(index: Int): Char = transToChar

    /**
     * Slices come from source and are masked with the same transToChar.
     */
    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =  MaskSecCharSequence(source.subSequence(startIndex = startIndex, endIndex = endIndex), transToChar)
}
