/*
 * Keeps app-wide state for the SM module: account info, playback and display flags, stream
 * domains, and responses and values cached in the inherited MxCache store. Cached entries use a
 * key built from the class name plus an optional mode number, so each get key must match the key
 * its put built. Stream domains live in one atomic reference, and synchronized methods replace it
 * with merged copies that are ordered by sequence number. clear() resets every flag here and then
 * empties the inherited store.
 */
package net.ku.sm.data

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import net.ku.sm.SmApp
import net.ku.sm.api.req.CoinType
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.Domains
import net.ku.sm.service.resp.FirstLikeResp
import net.ku.sm.service.resp.FirstLiveResp
import net.ku.sm.service.resp.FirstMResp
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.service.resp.FirstWRResp
import net.ku.sm.service.resp.GetDIResp
import net.ku.sm.service.resp.InfoResp
import net.ku.sm.util.MxCache
import net.ku.sm.util.glide.ImgHostUrlFetcher
import net.ku.sm.util.login.SmMasterEvent

/**
 * SM cache
 *
 */
object SmCache : MxCache() {

    var accountInfo: AccountInfo? = null
        get() {
            // When the field is empty and a login util exists, this logs the loss and returns the
            // login util's account without storing it, so every read logs again until something
            // assigns the field.
            if (field == null) {
                val smLoginUtil = SmApp.instance.smLoginUtil
                if (smLoginUtil != null) {
                    smLoginUtil.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(
                        "SM accountInfo lose, loginDone: ${smLoginUtil.isLoginDone}"))
                    return smLoginUtil.getAccountInfo()
                }
            }
            return field
        }
    val volumeIsMute: AtomicBoolean = AtomicBoolean(false)
    val introVolumeIsMute: AtomicBoolean = AtomicBoolean(false)
    val bulletMode: AtomicInteger = AtomicInteger(0)
    val giftAnimationEnalbe: AtomicBoolean = AtomicBoolean(true)
    val hasShowRoomAnn: AtomicBoolean = AtomicBoolean(false)

    private val streamDomainsRef: AtomicReference<Domains?> = AtomicReference()

    /**
     * Puts each field back to its declared default before super.clear() empties the stored
     * entries.
     */
    override fun clear() {
        accountInfo = null
        with(volumeIsMute) {
            set(false)
            introVolumeIsMute.set(false)
        }
        streamDomainsRef.set(null)
        bulletMode.set(0)
        giftAnimationEnalbe.set(true)
        hasShowRoomAnn.set(false)
        super.clear()
    }

    private fun <T> cTag(clz: Class<T>): String = "c@${clz.name}"

    fun <T> put(
            clz: Class<T>, obj: T, cacheType: CacheType = CacheType.MemoryCache
    ) = put(cTag(clz), obj, cacheType)

    fun <T> put(
            clz: Class<T>, mode: Int, obj: T?, cacheType: CacheType = CacheType.MemoryCache
    ) = put("${cTag(clz)}@$mode", obj, cacheType)

    fun liveData(type: Int): FirstMResp? = get("${cTag(FirstMResp::class.java)}@$type").obj as FirstMResp?

    fun firstLiveData(liveId: Int?): FirstLiveResp? {
        if (liveId == null) {
            return null
        }
        return get("${cTag(FirstLiveResp::class.java)}@$liveId").obj as FirstLiveResp?
    }

    fun firstRoomData(liveId: Int): FirstRoomResp? =
            get("${cTag(FirstRoomResp::class.java)}@$liveId").obj as FirstRoomResp?

    fun liveHistoryData(type: Int): FirstWRResp? = get("${cTag(FirstWRResp::class.java)}@$type").obj as FirstWRResp?

    fun infoData(liveId: Int): InfoResp? = get("${cTag(InfoResp::class.java)}@$liveId").obj as InfoResp?

    fun beautyRoomData(liveId: Int?): WsData.RoomDataItem? {
        if (liveId == null) {
            return null
        }
        return get("${cTag(WsData.RoomDataItem::class.java)}@$liveId").obj as WsData.RoomDataItem?
    }

    /**
     * Merges only into an entry that already exists. A null liveId, or no cached item for it,
     * drops the new data. The old object is changed in place and stored again under the same
     * liveId key.
     */
    fun updateBeautyRoomData(newDataValue: WsData.RoomDataItem) {
        newDataValue.liveId?.also { liveId ->
            beautyRoomData(liveId)?.also { oldData ->
                oldData.updateValue(newDataValue)
                put(WsData.RoomDataItem::class.java, liveId, oldData)
            }
        }
    }

    /**
     * Synchronized so that each read, merge and set of streamDomainsRef runs without a concurrent
     * domain change in between. The first call stores the list as given. Later calls skip data
     * whose sn is lower than the cached one. An equal sn is still applied, so cached 7 with
     * incoming 6 is skipped, but incoming 7 is applied.
     */
    @Synchronized
    fun addDomain(data: List<WsData.Domain>, sn: Long, isAppend: Boolean = false) {
        streamDomainsRef.get().let { pseDomain ->
            if (pseDomain == null) {
                streamDomainsRef.set(data.associateBy { it.id }.let { Domains(it, sn) })   //直接把所有DOMAIN塞進CACHE
            } else {
                if (pseDomain.sn > sn) { //sn比現有的舊就略過
                    return
                }
                // In append mode, entries are replaced or added by id. The new Domains object gets
                // the previous last-used SLDP and WS values copied over.
                if (isAppend) {  //插入或更新DOMAIN的時候，需要保留舊有的上次使用DOMAIN的值
                    streamDomainsRef.set(pseDomain.domain.toMutableMap().apply {
                        for (i in data) {
                            this[i.id] = i
                        }
                    }.let { map ->
                        Domains(map, sn).apply {
                            this.lastUseDomain.lastSldpDomain.set(
                                pseDomain.lastUseDomain.lastSldpDomain.get()
                            )
                            this.lastUseDomain.lastWsDomain.set(pseDomain.lastUseDomain.lastWsDomain.get())
                        }
                    })
                } else {
                    // Without append, the map is rebuilt only from the incoming list, so ids that
                    // are absent from data disappear. The last-used values are still copied
                    // across.
                    streamDomainsRef.set(data.associateBy { it.id }.let { map ->
                        Domains(map, -1L).apply {
                            this.lastUseDomain.lastSldpDomain.set(
                                pseDomain.lastUseDomain.lastSldpDomain.get()
                            )
                            this.lastUseDomain.lastWsDomain.set(pseDomain.lastUseDomain.lastWsDomain.get())
                        }
                    })
                }
            }
        }
    }

    @Synchronized
    fun updateDomain(data: List<WsData.Domain>, sn: Long) {
        streamDomainsRef.get().let { pseDomain ->
            if (pseDomain == null) {
                streamDomainsRef.set(data.associateBy { it.id }.let { Domains(it, sn) })
            } else {
                if (pseDomain.sn > sn) {
                    return
                }
                streamDomainsRef.set(pseDomain.domain.toMutableMap().apply {
                    for (i in data) {
                        this[i.id] = i
                    }
                }.let { map ->
                    Domains(map, sn).apply {
                        this.lastUseDomain.lastSldpDomain.set(
                            pseDomain.lastUseDomain.lastSldpDomain.get()
                        )
                        this.lastUseDomain.lastWsDomain.set(pseDomain.lastUseDomain.lastWsDomain.get())
                    }
                })
            }
        }
    }

    @Synchronized
    fun delDomain(data: List<Int>, sn: Long) {
        streamDomainsRef.get()?.let { pseDomain ->
            streamDomainsRef.set(pseDomain.domain.toMutableMap().apply {
                for (k in data) {
                    this.remove(k)
                }
            }.let { map ->
                Domains(map, sn)
            })
        }
    }

    @Synchronized
    fun updateLatestDomain(sldp: WsData.Domain? = null, ws: WsData.Domain? = null) {
        streamDomainsRef.get()?.apply {
            if (sldp != null) {
                this.lastUseDomain.lastSldpDomain.set(sldp)
            }
            if (ws != null) {
                this.lastUseDomain.lastWsDomain.set(ws)
            }
        }
    }

    /**
     * True when either last-used slot is set. It returns false when no domains are cached.
     */
    fun hasPreferDomain(): Boolean {
        val domain = streamDomainsRef.get() ?: return false
        return (domain.lastUseDomain.lastSldpDomain.get() != null || domain.lastUseDomain.lastWsDomain.get() != null)
    }

    fun hasSldpPreferDomain(): Boolean {
        val domain = streamDomainsRef.get() ?: return false
        return domain.lastUseDomain.lastSldpDomain.get() != null
    }

    fun hasWsPreferDomain(): Boolean {
        val domain = streamDomainsRef.get() ?: return false
        return domain.lastUseDomain.lastWsDomain.get() != null
    }

    fun streamDomains(): Domains? {
        return streamDomainsRef.get()
    }

    fun getLikeBeautyData(): FirstLikeResp? = get(cTag(FirstLikeResp::class.java)).obj as FirstLikeResp?

    fun getDepositPoint(coinType: CoinType): BigDecimal {
        var value = (get("${cTag(BigDecimal::class.java)}@${coinType.type}").obj as BigDecimal?)
        if (value == null) {
            value = BigDecimal.ZERO
        }
        return value
    }

    fun updateDepositPoint(coinType: CoinType, bigDecimal: BigDecimal) {
        // Stored with scale 0 and rounded toward zero, so 12.99 becomes 12 and -3.7 becomes -3.
        put(BigDecimal::class.java, coinType.type, bigDecimal.setScale(0, RoundingMode.DOWN))
    }

    fun getPrivateTime(): Int {
        // The getter and setter share the same fixed mode number, so their keys match. Zero is
        // returned when nothing is stored.
        return (get("${cTag(Int::class.java)}@1971614448").obj as Int?) ?: 0
    }

    fun updatePrivateTime(time: Int) {
        put(Int::class.java, 1971614448, time)
    }

    fun getPrivatePointRatio(): BigDecimal {
        // Defaults to one when no ratio has been stored.
        var value = (get("${cTag(BigDecimal::class.java)}@111340").obj as BigDecimal?)
        if (value == null) {
            value = BigDecimal.ONE
        }
        return value
    }

    fun updatePrivatePointRatio(ptpValue: BigDecimal) = put(BigDecimal::class.java, 111340, ptpValue)

    /**
     * Reads -1 when no target has been set.
     */
    var beautyPagerTarget: Int
        get() = (get("${cTag(Int::class.java)}@-1166089960").obj as Int?) ?: -1
        set(target) { put(Int::class.java, -1166089960, target) }

    /**
     * Shows gifts by default when no account info can be obtained.
     */
    fun checkToShowGift(): Boolean = accountInfo?.checkToShowGift() ?: true

    /**
     * Uses a fixed desktop browser string when no "User-Agent" entry is cached.
     */
    fun userAgent(): String = get("User-Agent").obj as String? ?: run {
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36"
    }

    fun smHosts(smHosts: SmHosts) {
        // Stored with MemoryStrongRef instead of the default MemoryCache type that the other put
        // calls use.
        put(SmHosts::class.java, smHosts, CacheType.MemoryStrongRef)
    }

    /**
     * When nothing is stored, a new SmHosts() is returned but not cached.
     */
    fun smHosts(): SmHosts = (get("${cTag(SmHosts::class.java)}").obj as SmHosts?) ?: SmHosts()

    /**
     * Synchronized so that concurrent first calls share one list instead of each creating and
     * storing its own. Callers get the cached mutable list itself, so additions made through it
     * are kept in the cache.
     */
    @Synchronized
    fun imgApiGlideBlockUrl(): MutableList<ImgHostUrlFetcher> {
        return (get("imgApiGlideBlockUrl").obj as MutableList<ImgHostUrlFetcher>?) ?: run {
            return mutableListOf<ImgHostUrlFetcher>().also {
                put("imgApiGlideBlockUrl", it);
            }
        }
    }

    fun updateServerTime(date: String) {
        // Pairs the server's date string with the local clock time in milliseconds at the moment
        // it was received.
        put(Pair::class.java, 167540944, Pair(date, Date().time))
    }

    fun getServerTime(): Pair<String, Long>? =
            get("${cTag(Pair::class.java)}@167540944").obj as Pair<String, Long>?

    fun getTcDate(): Date {
        var gameServerTime = Date()
        val pair = getServerTime()
        if (pair != null) {
            gameServerTime = runCatching {
                (SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(pair.first)?.time ?: pair.second).let {
                    Date(it + gameServerTime.time - pair.second)
                }
            }.getOrNull() ?: gameServerTime
        }
        return gameServerTime
    }

    fun setAllowDonate(allowDonate: Boolean) = put(Boolean::class.java, -2048055560, allowDonate)

    fun getAllowDonate(): Boolean {
        // Reads false until setAllowDonate has stored a value.
        val value = get("${cTag(Boolean::class.java)}@-2048055560").obj as Boolean?
        return value ?: false
    }

    /**
     * When nothing is stored, the getter returns a new empty map that is not cached. Changes to
     * that map persist only after it is assigned back through the setter.
     */
    var blurImageMap: MutableMap<String, Boolean>
        get() = (get("${cTag(Map::class.java)}@-1993690828").obj as MutableMap<String, Boolean>?) ?: linkedMapOf()
        set(map) { put(Map::class.java, -1993690828, map) }

    fun setUT(title: List<String>) {
        put(List::class.java, 2719, title)
    }

    fun getUT(): List<String> {
        // Returns an empty list when no titles have been stored.
        return (get("${cTag(List::class.java)}@2719").obj as List<String>?) ?: emptyList()
    }

    fun setBanner(pic: List<GetDIResp.Pic>) {
        put(List::class.java, 1982491468, pic)
    }

    fun getBanner(): List<GetDIResp.Pic> {
        // Returns an empty list when no banner pictures have been stored.
        return (get("${cTag(List::class.java)}@1982491468").obj as List<GetDIResp.Pic>?) ?: emptyList()
    }

    /**
     * Both time properties read -1 until a value is set, and each uses its own fixed mode number.
     */
    var pRsUnKnowTime: Long
        get() = (get("${cTag(Long::class.java)}@-1570518206").obj as Long?) ?: -1
        set(time) { put(Long::class.java, -1570518206, time) }

    var cRsUnKnowTime: Long
        get() = (get("${cTag(Long::class.java)}@-2051246411").obj as Long?) ?: -1
        set(time) { put(Long::class.java, -2051246411, time) }

}
