/*
 * Gson-mapped models for floating controls, where Receiver and Item each carry an id and a list of
 * Content entries. Item adds screen position, visibility, drag state and a spare content list,
 * none of which Gson fills. Both types compare and hash by id and content alone, so a Receiver and
 * an Item with the same values count as equal and share a hash.
 */
package net.ku.ku.service.data

import com.google.gson.annotations.SerializedName
import java.util.Objects

sealed class FloatControlInfo {
    data class Receiver(
        @SerializedName("id")
        val id: String = "",

        @SerializedName("content")
        var content: ArrayList<Content> = ArrayList()
    ) : FloatControlInfo() {
        /**
         * Accepts an Item too, mirroring Item.equals so equality stays symmetric across the two
         * types.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is Item) return other.id == id && other.content == content
            return other is Receiver && other.id == id && other.content == content
        }

        override fun hashCode(): Int = 31 * id.hashCode() + content.hashCode()
    }

    data class Item(
        @SerializedName("id")
        val id: String = "",

        @SerializedName("content")
        var content: ArrayList<Content> = ArrayList(),

        var isVisible: Boolean = true
    ) : FloatControlInfo() {
        /**
         * Stays null until setPosition runs; positionIsEmpty reports true while either axis is
         * unset.
         */
        var positionX: Float? = null
        var positionY: Float? = null
        var newContent: ArrayList<Content> = ArrayList() // 備用content
        var isDragging: Boolean = false

        // 重寫 equals 方法
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Any type other than Item or Receiver is unequal; isVisible, position, newContent and
            // isDragging never affect the result.
            if (other !is Item && other !is Receiver) return false
            val isEqual = if (other is Item) {
                other.id == this.id && other.content == this.content
            } else {
                val other = other as Receiver
                other.id == this.id && other.content == this.content
            }
            return isEqual
        }

        // 重寫 hashCode 方法
        override fun hashCode(): Int {
            // Hashes only id and content, matching equals and Receiver.
            return 31 * id.hashCode() + content.hashCode()
        }

        /**
         * Written by hand because the generated string would leave out the body fields.
         */
        override fun toString(): String {
            return "Item(id=$id, content=$content," +
                    "isVisible=$isVisible," +
                    "positionX=$positionX," +
                    "positionY=$positionY," +
                    "newContent=$newContent," +
                    "isDragging=$isDragging)"
        }

        fun positionIsEmpty(): Boolean {
            return positionX == null || positionY == null
        }

        fun setPosition(x: Float, y: Float) {
            this.positionX = x
            this.positionY = y
        }
    }

    /**
     * Default data-class equality over all five fields decides whether two content lists match in
     * Receiver and Item comparisons.
     */
    data class Content(
        @SerializedName("iconUrl")
        val iconUrl: String = "", // 圖標路徑

        @SerializedName("compaignUrl")
        val compaignUrl: String = "", // 活動頁路徑

        @SerializedName("showTopBar")
        var showTopBar: Boolean = true, // 顯示 BarHead

        @SerializedName("showFooterBar")
        var showFooterBar: Boolean = true, // 顯示 BarBottom

        @SerializedName("isOpenOutSide")
        var isOpenOutSide: Boolean = false, // 外部瀏覽器開啟
    )

}
