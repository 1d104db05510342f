/*
 * Keeps two MxWs sockets, programWs and chatWs, supplied with fresh e/st connection data from the
 * RS-info API, and routes outgoing program messages by mode. startRs/startCRs start a socket
 * directly when rsInfo is under 30 minutes old; otherwise they call getGetRSInfo(true), whose
 * success path stores the new data, rebuilds the socket URLs and callbacks, and calls start again.
 * Socket no-connection callbacks and a shared periodic check also refetch, without a restart
 * request. The shared state is rsInfo, the in-flight guard isUpdateRsInfo, the pending restart
 * flag resetRetryCount and the two can-start gates, which must be set before a fetch result may
 * rebuild a socket.
 */
package net.ku.sm.service

import android.net.Uri
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import net.ku.sm.SmApp
import net.ku.sm.api.SmApi
import net.ku.sm.api.resp.GetRSInfoResp
import net.ku.sm.data.SmCache
import net.ku.sm.service.push.CWsNoCon
import net.ku.sm.service.push.CWsNoCon2Establish
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.push.PWsNoCon
import net.ku.sm.service.push.PWsNoCon2Establish
import net.ku.sm.service.req.MetaData
import net.ku.sm.service.req.SMWsAction
import net.ku.sm.util.MXSchedule
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiCode
import net.ku.sm.value.SMApiType
import net.ku.sm.value.SMLocale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class WSRepo() {
    val logger: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * updateTime is taken when the object is built, so each updateConnectData call restarts the
     * age clock.
     */
    data class RsInfo(val e: Long = 0, val st: String = "") {
        val updateTime = SystemClock.elapsedRealtime()
        fun updateIn30Min(): Boolean {
            val interval = SystemClock.elapsedRealtime() - updateTime
            // Fresh means e is nonzero, st is non-empty and the age is strictly between 0 and
            // 1,790,000 ms (30 minutes less 10 s). The default RsInfo() is never fresh, so the
            // first startRs always fetches.
            return (e != 0L && st.isNotEmpty()) && (0 < interval && interval < 30 * 1000 * 60 - 10000)
        }
    }

    /**
     * Replaced as a whole by updateConnectData, never mutated; getRsConnectData reads its e and st
     * into every socket URL.
     */
    private var rsInfo: RsInfo = RsInfo()

    /**現在使用wst還是api ？不是使用哪一個connect來發送。 */
    enum class NowUse {
        WS, API
    }

    enum class Mode {
        WsFirst,
        ApiFirst,
        WsOnly,
        ApiOnly,
    }

    var programWs: MxWs = MxWs("pWS")
    var chatWs: MxWs = MxWs("cWS")

    /**
     * Only WsFirst and WsOnly make send2Server forward program messages.
     */
    var mode = Mode.WsOnly
    private val lastMetaData = AtomicReference<MetaData?>()

    private val mxSchedule: MXSchedule = MXSchedule("WSRepo")
    private val isScheduleStop = AtomicBoolean(true)

    /**
     * Pending restart request: getGetRSInfo(true) sets it, a false call never clears it, and a
     * successful fetch turns it into execute2Start.
     */
    private var resetRetryCount = false
    /**
     * Blocks overlapping fetches; every listener callback resets it before doing anything else.
     */
    private var isUpdateRsInfo = false//初始是可以更新 true:不可以,false:可以

    /**
     * Must be true, with no live program connections, for a fetch result to rebuild and restart
     * programWs.
     */
    private val pRsCanStart = AtomicBoolean(false)//programWS 是否可以開始
    fun updatePRsCanStart(start: Boolean) = pRsCanStart.set(start)
    fun pRsCanStart() = pRsCanStart.get()

    private val cRsCanStart = AtomicBoolean(false)//chatWS 是否可以開始
    fun updateCRsCanStart(start: Boolean) = cRsCanStart.set(start)
    fun cRsCanStart() = cRsCanStart.get()

    //最後一個發的是Api還是用WS發的
    private val lastUse = AtomicReference(
        when (mode) {
            Mode.ApiOnly, Mode.ApiFirst -> NowUse.API
            else -> NowUse.WS
        }
    )

    /**
     * On stale data, the fetch's success path calls resetPRsSetting(true) and then startRs again,
     * which now finds fresh data.
     */
    open fun startRs() {//不可重複start
        if (rsInfo.updateIn30Min()) {
            programWs.start()
            startRsInfoCheck()
        } else
            getGetRSInfo(true)//重設重試次數
    }

    open fun stopRs() {
        programWs.stopNoClearRegisterEvent()
        // Both sockets share one schedule, so stopping either socket stops the rsInfo check for
        // both.
        stopRsInfoCheck()
    }

    fun isStopRs() = programWs.isStop()

    open fun startCRs() {
        if (rsInfo.updateIn30Min()) {
            chatWs.start()
            startRsInfoCheck()
        } else
            getGetRSInfo(true)//重設重試次數
    }

    open fun stopCRs() {
        chatWs.stopNoClearRegisterEvent()
        stopRsInfoCheck()
    }

    fun isStopCRs() = chatWs.isStop()

    open fun resetRsMTV(){
        programWs.mtv.set(-1)
    }

    fun updateConnectData(e: Long, st: String) {
        rsInfo = RsInfo(e, st)
    }

    /**
     * With true, the socket and the check are stopped first; then the URLs are rebuilt from the
     * current rsInfo and the callbacks are replaced.
     */
    fun resetPRsSetting(resetRetryCount: Boolean) {
        logger.debug("mxws resetPRsSetting")
        if (resetRetryCount) stopRs()
        logger.debug("mxws use new pWs")
        programWs.resetSetting(getPRsUrls())
        // The Boolean returned is true only while failCount is below 3 and rsInfo is still fresh.
        // For example, failCount 3 gives false, as does stale data at failCount 1.
        programWs.onNoConnection { failCount ->
            val isMax = failCount >= 3
            logger.debug("pWs onNoConnection cb retryFailCount: $failCount, retryFailMax: $isMax")
            SmApp.instance.liveActivityPresenter()?.apply {
                if(isMax)activityCall(WSRepoResetPRsSettingClosure1x1x1(this))
            }
            // Only the first failure refetches (without a restart request) and sends the URL-list
            // event to master; later failures just push the event.
            if(failCount == 0){
                getGetRSInfo(false)
                SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SendYourUrlList2M)
            }
            // Events are keyed by class name, the same key form that onEvent registers under.
            programWs.eventPush(PWsNoCon::class.java.name, PWsNoCon())
            if(isMax || !rsInfo.updateIn30Min()) false else true
        }
        programWs.onReConnection { afterGetReMsg ->
            programWs.eventPush(PWsNoCon2Establish::class.java.name, PWsNoCon2Establish(fromCloseAll = afterGetReMsg))
        }
    }

    /**
     * Mirrors resetPRsSetting for chatWs and its chat event classes.
     */
    fun resetCRsSetting(resetRetryCount: Boolean) {
        if (resetRetryCount) stopCRs()
        chatWs.resetSetting(getCRsUrls())
        chatWs.onNoConnection { failCount ->
            val isMax = failCount >= 3
            logger.debug("cWs onNoConnection cb retryFailCount: $failCount, retryFailMax: $isMax")
            SmApp.instance.liveActivityPresenter()?.apply {
                if(isMax)activityCall(WSRepoResetCRsSettingClosure1x1x1(this))
            }
            if(failCount == 0){
                getGetRSInfo(false)
                SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SendYourUrlList2M)
            }
            chatWs.eventPush(CWsNoCon::class.java.name, CWsNoCon())
            if(isMax|| !rsInfo.updateIn30Min()) false else true
        }
        chatWs.onReConnection { afterGetReMsg ->
            chatWs.eventPush(CWsNoCon2Establish::class.java.name, CWsNoCon2Establish(fromCloseAll = afterGetReMsg))
        }
    }

    private fun startRsInfoCheck() {
        // getAndSet lets only the first call after a stop schedule the task; later calls return
        // until stopRsInfoCheck sets the flag again.
        if (!isScheduleStop.getAndSet(false)) return
        mxSchedule.scheduleWithFixedDelay(10000, 60000, "rsInfoCheck") {
            val interval = SystemClock.elapsedRealtime() - rsInfo.updateTime
            // Refetches once the data is over 1,200,000 ms (20 minutes) old, well before
            // updateIn30Min expires, or when the elapsed time is negative.
            if (interval < 0 || interval > 20 * 1000 * 60) getGetRSInfo(false)
        }
        mxSchedule.start()
    }

    private fun stopRsInfoCheck() {
        isScheduleStop.set(true)
        mxSchedule.shutdown()
    }

    /**
     * Appends "/" plus the query to each programRS host and keeps URLs whose scheme contains http
     * or ws (https and wss also pass). Parse errors are dropped, so the array can be empty.
     */
    private fun getPRsUrls(): Array<String> =
        SmCache.smHosts().programRS.mapNotNull {
            try {
                Uri.parse("${it.url}/${getRsConnectData()}")
                    .takeIf { it.scheme?.contains(Regex("http|ws")) == true }?.toString()
            } catch (e: Throwable) {
                null
            }
        }.toTypedArray()

    private fun getCRsUrls(): Array<String> =
        SmCache.smHosts().chatRS.mapNotNull {
            try {
                Uri.parse("${it.url}/${getRsConnectData()}")
                    .takeIf { it.scheme?.contains(Regex("http|ws")) == true }?.toString()
            } catch (e: Throwable) {
                null
            }
        }.toTypedArray()

    /**
     * While a fetch is in flight, a call only records a true flag; the running fetch then acts on
     * it.
     */
    private fun getGetRSInfo(resetRetryCount: Boolean) {
        if (resetRetryCount) this.resetRetryCount = resetRetryCount
        if (isUpdateRsInfo) return
        isUpdateRsInfo = true
        SmApi.apiGetRSInfo(object : SmApi.SmApiListener<GetRSInfoResp> {
            override fun onSuccess(r: GetRSInfoResp) {
                isUpdateRsInfo = false
                when (SMApiCode.getEnum(r.error)) {
                    SMApiCode.SAC0 -> {
                        // resetRetryCount inside this object is the call's parameter. If the
                        // pending flag is true but this call passed false, execute2Start is true
                        // yet the flag stays set, so the next success restarts the sockets again.
                        val execute2Start = this@WSRepo.resetRetryCount
                        if (this@WSRepo.resetRetryCount == resetRetryCount) this@WSRepo.resetRetryCount = false
                        // Stored before the URLs are rebuilt, so the rebuilt URLs carry the new e
                        // and st.
                        updateConnectData(r.e, r.st)
                        // Rebuilds the callbacks only when allowed and idle; otherwise it just
                        // refreshes the URLs for the next reconnect.
                        if (pRsCanStart() && programWs.connectionCount() == 0) {
                            resetPRsSetting(execute2Start)
                            if (execute2Start) startRs()
                        } else {
                            programWs.resetSetting(getPRsUrls())
                        }
                        if (cRsCanStart() && chatWs.connectionCount() == 0) {
                            resetCRsSetting(execute2Start)
                            if (execute2Start) startCRs()
                        } else {
                            chatWs.resetSetting(getCRsUrls())
                        }
                    } else -> retryRsInfo()
                }
            }

            // SAT2001 and SAT2003 go to the activity closures; other codes, or no live presenter,
            // retry.
            override fun apiTypeError(code: SMApiType?, msg: String?) {
                isUpdateRsInfo = false
                SmApp.instance.liveActivityPresenter()?.apply {
                    when (code) {
                        SMApiType.SAT2001 -> activityCall(WSRepoGetGetRSInfoApiTypeErrorClosure1x1x1(this))
                        SMApiType.SAT2003 -> activityCall(WSRepoGetGetRSInfoApiTypeErrorClosure1x1x2(this))
                        else -> retryRsInfo()
                    }
                } ?: retryRsInfo()
            }

            override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                isUpdateRsInfo = false
                retryRsInfo()
            }

            // Acts only when both gates are open and the data is stale. Each socket with no
            // connections bumps its reconnectCount: 0→1 and 1→2 retry, while 2→3 notifies the
            // presenter and stops.
            fun retryRsInfo() {
                logger.debug("getRsInfo retry " +
                        "pRsCanStart: ${pRsCanStart()}, " +
                        "cRsCanStart: ${cRsCanStart()}, " +
                        "rsInfoUpdateIn30Min: ${rsInfo.updateIn30Min()}," +
                        "pWsConnCount: ${programWs.connectionCount()}, " +
                        "cWsConnCount: ${chatWs.connectionCount()}," +
                        "resetRetryCount: ${this@WSRepo.resetRetryCount}")
                if (pRsCanStart() && cRsCanStart()) {
                    if (!rsInfo.updateIn30Min()) {
                        var retryAgain = false
                        if (programWs.connectionCount() == 0) {
                            if (programWs.reconnectCount.incrementAndGet() < 3) {
                                retryAgain = true
                            } else {
                                SmApp.instance.liveActivityPresenter()?.apply {
                                    activityCall(WSRepoGetGetRSInfoRetryRsInfoClosure1x1x1(this))
                                }
                                return
                            }
                        }
                        if (chatWs.connectionCount() == 0) {
                            if (chatWs.reconnectCount.incrementAndGet() < 3) {
                                retryAgain = true
                            } else {
                                SmApp.instance.liveActivityPresenter()?.apply {
                                    activityCall(WSRepoGetGetRSInfoRetryRsInfoClosure1x2x1(this))
                                }
                                return
                            }
                        }
                        if (retryAgain) {
                            try {
                                // Blocks the calling thread for 1 s; an interruption is ignored
                                // and finally still refetches with the pending flag.
                                Thread.sleep(1000)
                            } catch (ie: InterruptedException) {
                            } finally {
                                getGetRSInfo(this@WSRepo.resetRetryCount)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Sockets other than programWs bypass the mode logic and get the action directly.
     */
    open fun <K> send2Server(mxWs: MxWs, action: SMWsAction, callback: Callback<*, K>? = null) {
        if (programWs != mxWs) {
            mxWs.send2Server(null, action, callback)
            return
        }
        // Non-null metaData from each program action is remembered.
        if (action.metaData != null) lastMetaData.set(action.metaData)
        logger.error("WSRepo.Mode:$mode lastUse:${lastUse.get()}")
        when (mode) {
            Mode.WsFirst -> {
                setNowUse(NowUse.WS, action.metaData)
                mxWs.send2Server(null, action, callback)
            }
            Mode.ApiFirst -> {
            }
            Mode.WsOnly -> {
                setNowUse(NowUse.WS, action.metaData)
                mxWs.send2Server(null, action, callback)
            }
            Mode.ApiOnly -> {
            }
        }
    }
    open fun unregisterEvent(mxWs: MxWs,eventClz: String) {
    }

    /**
     * Registered under callback.clz's class name, matching the keys that eventPush uses.
     */
    open fun <K : EventAction> onEvent(mxWs: MxWs, callback: Callback<*, K>) = mxWs.registerEvent(callback.clz.name, callback)

    fun setNowUse(nowUse: NowUse, metaData: MetaData? = null) {
        val last = this.lastUse.getAndSet(nowUse)
        logger.error("last:$last nowUse:$nowUse")
    }

    /**
     * Clears checkReconnect on both sockets.
     */
    fun stopReconnectCheck() {
        programWs.checkReconnect = false
        chatWs.checkReconnect = false
    }

    private fun getRsConnectData(): String {
        val member = SmCache.accountInfo?.member ?: ""
        val lang = SMLocale.getEnum(SmCache.accountInfo?.site ?: -1).lang
        // site + 1, plus device type and lang
        val serverType = (SmCache.accountInfo?.site ?: -1) + 1 + 3 + lang
        val strBuffer = StringBuffer()
            .append("?user=")
            .append(member)
            .append("&sid=")
            .append(SmCache.accountInfo?.sid ?: "")
            .append("&type=")
            .append(1)
            .append("&device=")
            .append(3)
            .append("&lang=")
            .append(lang)
            .append("&s=")
            .append(serverType)
            .append("&e=")
            .append(rsInfo.e)
            .append("&st=")
            .append(rsInfo.st)
        // The result reflects rsInfo at the moment of the call, so URLs built earlier keep the old
        // e and st until resetSetting is called again.
        return strBuffer.toString()
    }
}
