/*
 * Response models that Gson fills from JSON by the keys in each SerializedName annotation. WsData
 * itself carries the keys action, index, menu, mtv and dc, and GiftRecord is the one nested class
 * here that extends it; the other nested data classes are standalone payload shapes. RoomDataItem
 * is mutable: updateValue merges a partial update into it, and setToDefault clears it in place.
 * SchT turns its slash-separated team fields into display text, and getSchName and schName build
 * on getTa and getTb.
 */
package net.ku.sm.data.ws.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import net.ku.sm.data.bean.QuickMsg
import net.ku.sm.data.bean.TalkChat

/**
 * Base fields shared by every subclass; GiftRecord below gets action, index, menu, mtv and dc from
 * here.
 */
sealed class WsData {

    /**
     * Nullable because Gson can build an instance without running constructors or initializers,
     * and then a missing key leaves null rather than the "" default.
     */
    @SerializedName("action")
    val action: String? = ""

    /**
     * The private setter keeps Kotlin callers read-only, while Gson still writes the field through
     * reflection; the same holds for menu, mtv and dc.
     */
    @SerializedName("index")
    var index: List<Int>? = null
        private set

    @SerializedName("menu")
    var menu: List<Int>? = null
        private set

    @SerializedName("mtv")
    var mtv: Int? = null
        private set

    @SerializedName("dc")
    var dc: Int? = null
        private set

    /**
     * The isPrivate default of 0 applies only when Kotlin code omits it. Not every parameter has a
     * default, so Gson does not use it.
     */
    data class LPB(
        @SerializedName("liveId") val liveId: String,
        @SerializedName("preview") val preview: String,
        @SerializedName("liveName") val liveName: String,
        @SerializedName("isLive") val isLive: Int,
        @SerializedName("meas") val meas: String,
        @SerializedName("isPrivate") val isPrivate: Int = 0,
        @SerializedName("liveLang") val liveLang: Int
    )

    data class LDB(
        @SerializedName("num") val num: BigDecimal,
        @SerializedName("preview") val preview: String? = null,
        @SerializedName("nickname") val nickname: String,
        @SerializedName("level") val level: Int
    )

    data class IntroData(
        @SerializedName("liveId") val liveId: Int,
        @SerializedName("liveName") val liveName: String,
        @SerializedName("liveLang") val liveLang: Int,
        @SerializedName("preview") val preview: String,
        @SerializedName("introPreview") val introPreview: String,
        @SerializedName("introVideo") val introVideo: String,
        @SerializedName("like") val like: Int,
        @SerializedName("isLive") var isLive: Int
    )

    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor. Gson can
     * use it, which lets a missing height come out as -1 and a missing meas as "00/00/00".
     */
    data class InfoData(
        @SerializedName("height") val height: Int = -1,
        @SerializedName("weight") val weight: Int = -1,
        @SerializedName("meas") val meas: String = "00/00/00",
        @SerializedName("habit") val habit: String = "",
        @SerializedName("intro") val intro: String = ""
    )

    data class MemData(
        @SerializedName("liveId") val liveId: Int,
        @SerializedName("isLike") val isLike: Int
    )

    data class PhotoData(
        @SerializedName("pId") val pId: Int,
        @SerializedName("preview") val preview: String,
        @SerializedName("lc") var lc: Int,
        @SerializedName("date") val date: String,
        @SerializedName("text") val text: String,
        @SerializedName("isLike") var isLike: Int
    )

    /**
     * Same fields as GiftRecord.Data plus coinType, but standalone, with none of the WsData base
     * fields.
     */
    data class GiftRecordData(
        @SerializedName("wId") val wId: String,
        @SerializedName("date") val date: String,
        @SerializedName("liveName") val liveName: String,
        @SerializedName("preview") val preview: String,
        @SerializedName("giftName") val giftName: String,
        @SerializedName("giftCount") val giftCount: Int,
        @SerializedName("coinType") val coinType: Int,
        @SerializedName("num") val num: BigDecimal
    )

    /**
     * Wraps the list under the "data" key and, as a WsData subclass, also carries the shared base
     * fields.
     */
    data class GiftRecord(
        @SerializedName("data") val data: List<Data>
    ) : WsData() {

        data class Data(
            @SerializedName("wId") val wId: String,
            @SerializedName("date") val date: String,
            @SerializedName("liveName") val liveName: String,
            @SerializedName("preview") val preview: String,
            @SerializedName("giftName") val giftName: String,
            @SerializedName("giftCount") val giftCount: Int,
            @SerializedName("num") val num: BigDecimal
        )
    }

    /**
     * Not a WsData subclass, so it declares its own action and dc keys, and here both are
     * non-null.
     */
    data class TalkData(
        @SerializedName("action") val action: String,
        @SerializedName("self") val self: String,
        @SerializedName("isLimit") val isLimit: Int,
        @SerializedName("limitT") val limitT: String,
        @SerializedName("guid") val guid: String,
        @SerializedName("istalk") val istalk: Int,
        @SerializedName("data") val data: List<TalkChat>,
        @SerializedName("quick") val quick: List<QuickMsg>,
        @SerializedName("dc") val dc: Int,
        @SerializedName("sn") val sn: Long
    )

    data class GiftData(
        @SerializedName("id") val id: String,
        @SerializedName("name") var name: String?,
        @SerializedName("num") var num: BigDecimal?,
        @SerializedName("preview") var preview: String?
    )

    /**
     * Takes a concrete ArrayList, so Gson must supply a list of that type for giftIndex.
     */
    data class GiftComboInfoData(
        @SerializedName("gcId") val gcId: String,
        @SerializedName("gcName") var gcName: String?,
        @SerializedName("giftIndex") var giftIndex: ArrayList<Int>?
    )

    /**
     * Only the six constructor fields take part in equals, hashCode and copy.
     */
    data class Domain(
        @SerializedName("id") val id: Int,
        @SerializedName("sourceType") val sourceType: Int,
        @SerializedName("domainType") val domainType: Int,
        @SerializedName("cdn") val cdn: String,
        @SerializedName("url") val url: String,
        @SerializedName("sort") val sort: Int
    ) {

        /** 原始url */
        @Transient
        var orgUrl: String? = null
    }

    /** 房間資料 */
    data class RoomDataItem(
        /** 場次id */
        @SerializedName("schId")
        var schId: Int,
        /** 模式 */
        @SerializedName("mode")
        var mode: Int,
        /** 直播室id */
        @SerializedName("liveId")
        var liveId: Int?,
        /** 人氣 */
        @SerializedName("people")
        var people: Int?,
        /** 標題 */
        @SerializedName("schT")
        var schT: SchT? = null,
        /** 預覽圖網址 */
        @SerializedName("preview")
        var preview: String?,
        /** 直播室名稱 */
        @SerializedName("liveName")
        var liveName: String?,
        /** 直播室主語言 */
        @SerializedName("liveLang")
        var liveLang: Int?,
        /** 是否開播 */
        @SerializedName("isLive")
        var isLive: Int?,
        /** 是否置頂 */
        @SerializedName("top")
        var top: Int?,
        @SerializedName("pt")
        var pt: Int?,
        @SerializedName("vs")
        var vs: Int?,
        /** 直播室ChVal */
        @SerializedName("chVal")
        var chVal: String?,
        @SerializedName("rId")
        var rId: String?,
        @SerializedName("isPrivate")
        var isPrivate: Int?,
        /** 介紹影片 */
        @SerializedName("introVideo")
        var introVideo: String?,
        /** 賽程資料 */
        @SerializedName("sw")
        var sw: List<List<SchData>>? = listOf(),
        /** (賽程) 標題 */
        @SerializedName("twSchName")
        var twSchName: String? = null,
        /** (賽程) 賽事別名 */
        @SerializedName("alName")
        var alName: String? = null,
        /** (賽程) 賽局id */
        @SerializedName("mId")
        var mId: String? = null,
        /** A 隊球衣 */
        @SerializedName("jerseyA")
        var jerseyA: List<String>? = listOf(),
        /** B 隊球衣 */
        @SerializedName("jerseyB")
        var jerseyB: List<String>? = listOf()
    ) {
        /**
         * Declared in the body, so these two are left out of equals, copy and toString, and
         * neither updateValue nor setToDefault touches them.
         */
        var directShowIntroVideo: Boolean = false
        var targetRotation: Int = 0

        /**
         * Merges a partial update in place. A null field in newValueItem keeps the current value,
         * and schId, mode and liveId also keep it on 0. For example, incoming schId 0, liveId null
         * and people 0 leave schId and liveId as they were but set people to 0. twSchName and
         * alName are never merged.
         */
        fun updateValue(newValueItem: RoomDataItem) {
            // Here 0 counts as "not sent", so an update can never reset schId or mode to 0;
            // setToDefault is the only way.
            newValueItem.schId.let { if (it != 0) schId = it }
            newValueItem.mode.let { if (it != 0) mode = it }
            newValueItem.liveId?.let { if (it != 0) liveId = it }
            newValueItem.people?.let { people = it }
            newValueItem.schT?.let { schT = it }
            newValueItem.preview?.let { preview = it }
            newValueItem.liveName?.let { liveName = it }
            newValueItem.liveLang?.let { liveLang = it }
            // -1 counts as "not sent" for isLive and top, while 0 and 1 overwrite.
            newValueItem.isLive?.let { if (it != -1) isLive = it }
            newValueItem.top?.let { if (it != -1) top = it }
            newValueItem.pt?.let { pt = it }
            newValueItem.vs?.let { vs = it }
            newValueItem.chVal?.let { chVal = it }
            newValueItem.rId?.let { rId = it }
            newValueItem.sw?.let { sw = it }
            newValueItem.mId?.let { mId = it }
            newValueItem.jerseyA?.let { jerseyA = it }
            newValueItem.jerseyB?.let { jerseyB = it }
            // Unlike the other fields, isPrivate is always assigned: a null in the update sets it
            // to 0 instead of keeping the old value.
            isPrivate = newValueItem.isPrivate ?: 0
            newValueItem.introVideo?.let { introVideo = it }
        }

        /**
         * Resets the same fields updateValue merges, in place, so holders of this instance see the
         * cleared state. twSchName and alName are left untouched.
         */
        fun setToDefault() {
            schId = 0
            mode = 0
            liveId = 0
            people = 0
            schT = null
            preview = ""
            liveName = ""
            liveLang = 0
            isLive = 0
            top = 0
            pt = 0
            // vs resets to -1, while pt and the other numbers reset to 0.
            vs = -1
            chVal = ""
            rId = ""
            isPrivate = 0
            introVideo = ""
            sw = listOf()
            mId = ""
            jerseyA = listOf()
            jerseyB = listOf()
        }
    }

    /**
     * Element of the nested sw lists in RoomDataItem.
     */
    data class SchData(
        @SerializedName("schId") val schId: Int,
        @SerializedName("liveLang") val liveLang: Int,
        @SerializedName("liveName") val liveName: String
    )

    data class SchT(
        @SerializedName("main") val main: String?,
        @SerializedName("tnA") val tnA: String?,
        @SerializedName("tnB") val tnB: String?,
        @SerializedName("tcA") val tcA: String?,
        @SerializedName("tcB") val tcB: String?
    ) {
        /**
         * Builds team A text by pairing items of tnA and tcA by position, for at most two items.
         * With tnA "P/Q" and tcA "1/", the parts are "P -1" and "Q", giving "P -1 / Q". A null tnA
         * with a null tcA gives "".
         */
        fun getTa(): String {
            val tnAValueList = tnA?.split("/")
            val tcAValueList = tcA?.split("/")
            // A missing index yields "" rather than an exception, so a single-item or empty tnA is
            // allowed.
            val debutDateA = tnAValueList?.getOrNull(0) ?: ""
            var textContentA = "$debutDateA${
                tcAValueList?.getOrNull(0)?.takeIf { it.isNotEmpty() }?.let { " -$it" } ?: ""
            }"
            val debutDateB = tnAValueList?.getOrNull(1) ?: ""
            val textContentB = "$debutDateB${
                tcAValueList?.getOrNull(1)?.takeIf { it.isNotEmpty() }?.let { " -$it" } ?: ""
            }"

            // The " / " separator is added only when both parts have text. For example, "P" with
            // an empty second part stays "P".
            if (textContentA.isNotEmpty() && textContentB.isNotEmpty()) textContentA =
                "$textContentA / "

            textContentA += textContentB

            return textContentA
        }

        /**
         * Same steps as getTa, applied to tnB and tcB for team B.
         */
        fun getTb(): String {
            val tnBValueList = tnB?.split("/")
            val tcBValueList = tcB?.split("/")
            val debutDateA = tnBValueList?.getOrNull(0) ?: ""
            var textContentA = "$debutDateA${
                tcBValueList?.getOrNull(0)?.takeIf { it.isNotEmpty() }?.let { " -$it" } ?: ""
            }"
            val debutDateB = tnBValueList?.getOrNull(1) ?: ""
            val textContentB = "$debutDateB${
                tcBValueList?.getOrNull(1)?.takeIf { it.isNotEmpty() }?.let { " -$it" } ?: ""
            }"

            if (textContentA.isNotEmpty() && textContentB.isNotEmpty()) textContentA =
                "$textContentA / "

            textContentA += textContentB

            return textContentA
        }

        /**
         * A non-null main wins even when it is empty. Only a null main falls back to "A VS B",
         * which gives " VS " when both team texts are empty.
         */
        fun getSchName(): String {
            return main ?: "${getTa()} VS ${getTb()}"
        }

        /** getSchName() in property form. */
        val schName: String
            /**
             * The JvmName keeps this getter from clashing on the JVM with the explicit
             * getSchName() method.
             */
            @JvmName("schNameValue") get() = getSchName()
    }
}
