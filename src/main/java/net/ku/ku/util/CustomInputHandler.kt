/*
 * Presents source as a masked CharSequence. get replaces characters inside a mask range with mask,
 * while length and subSequence pass straight through to source, so subSequence returns unmasked
 * text. With autoTune the range follows changes in the source length; without it the range is
 * fixed when the object is built.
 */
package net.ku.ku.util

class CustomInputHandler(
    val source: CharSequence,      // 原始字串
    val startMaskIndex: Int,                 // 開始遮罩的 index
    val endMaskIndex: Int,                 // 結束遮罩的 index
    val autoTune: Boolean = false,                 // 是否需要依目前長度自動調整遮罩範圍
    val fullMaskThreshold: Int = 0,                 // 確認是否需要全遮罩
    val mask: Char = '*'                 // 遮罩符號
) : CharSequence {


    //oriLength不會變
    private val oriLength = source.length

    //不自動調整時用來判斷哪些位置要遮罩
    //oriLength <= threshold 會覆蓋 oriLength > threshold
    private var oriMaskRange =
        if (fullMaskThreshold == 0 || oriLength > fullMaskThreshold)//threshold == 0或是長度超過會開始遮蔽
            startMaskIndex until endMaskIndex
        else//threshold != 0且長度未超過就全遮蔽
            0 until oriLength

    override val length: Int
        get() = source.length

    /**
     * With autoTune the mask end moves by how much source has grown or shrunk since construction.
     * For example, start 3, end 7, built at length 10 and now length 12 gives 7 + 2 = 9, so
     * indices 3 to 8 are masked.
     */
    override fun get(index: Int): Char = when {
        !autoTune ->//不需要自動改變狀態的類別用
            if (index !in oriMaskRange) {
                source[index]
            } else {
                mask
            }

        // This is checked against the current length, not oriLength, so a short source is fully
        // masked again.
        fullMaskThreshold != 0 && length <= fullMaskThreshold ->//threshold != 0且長度未超過
            mask

        else ->
            if (index < startMaskIndex
                || index >= endMaskIndex + (length - oriLength)
            ) {
                //小於開頭或大於等於結尾
                source[index]
            } else {
                mask
            }
    }

    override fun subSequence(
        startIndex: Int,
        endIndex: Int
    ): CharSequence = source.subSequence(startIndex, endIndex)

}
