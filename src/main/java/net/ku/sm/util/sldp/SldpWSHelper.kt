/*
 * Coordinates a two-protocol stream speed test for one MxStreamLayout: SLDP players and WebSocket
 * data sources fed to the ijk video view are opened side by side, and their outcomes are merged
 * into one overall state. speedTest picks and caps the candidate domains, creates players and
 * render views, and starts timeout watchers. The per-protocol states sldpSpeedTestState and
 * wsSpeedTestState feed setSpeedTestStateFinish, which derives speedTestState. playNext,
 * reConnect, mute and the connection checks all read that state. A test can start only when all
 * three states are Finish, and the release methods put them back to Finish.
 */
package net.ku.sm.util.sldp

import android.os.Build
import android.os.Handler
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.dorsara.libsldp.PlayerConfig
import com.dorsara.libsldp.SldpConfig
import com.dorsara.libsldp.SldpPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.R
import net.ku.sm.liveUrl
import net.ku.sm.streamerSecurityCode2
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.LastUseDomain
import net.ku.sm.util.MxStreamLayout
import net.ku.sm.util.ijkplayer.media.GLSurfaceRenderView
import net.ku.sm.util.ijkplayer.media.IRenderView
import net.ku.sm.util.ijkplayer.media.SurfaceRenderView
import net.ku.sm.util.ijkplayer.media.TextureRenderView
import net.ku.sm.util.ijkplayer.media.WebSocketDataSource
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

class SldpWSHelper(internal val viewGroup: MxStreamLayout) {
    internal val logger: Logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Handler() with no argument binds to the looper of the thread that constructs this helper.
     */
    var mHandler: Handler = Handler()

    // sldp
    var mSldpUrls: Array<WsData.Domain>? = null
    /**
     * Same length and index as mSldpUrls; slots are set to null when a player is released.
     */
    var mSldpPlayers: Array<CustomSldpPlayer?>? = null
    /**
     * One slot per SLDP url, each starting at -1 in createPlayer.
     */
    var mSldpConnectionIds: Array<Int>? = null
    /**
     * Keyed by player; isSldpTestConnectAllDisconnected compares the count of DISCONNECTED values
     * with the map size.
     */
    var mSldpConnectionStatus: MutableMap<SldpPlayer, SldpPlayer.ConnectionState?>? = null
    /**
     * Callback given to speedTest or createPlayer; playNext passes it on to the next test.
     */
    var mFunc: ((WsData.Domain) -> Unit)? = null
    /**
     * -1 means no SLDP index has been chosen yet; speedTest resets it to -1 before each run.
     */
    val firstSldpIdx = AtomicInteger(-1)
    /**
     * Timeout watcher for the SLDP side; it is cancelled by releaseSldpPlayer (only on a full
     * release) and by playNext.
     */
    private var sldpTimeoutCk: PromiseD<Result<Unit>>? = null
    private var wsTimeoutCk: PromiseD<Result<Unit>>? = null
    /**
     * Wall-clock millis of the last SLDP connect round; -1 means none. reConnect uses it to decide
     * whether to wait.
     */
    val lastTestTime = AtomicLong(-1L)
    /**
     * SLDP half of the test; it must be Finish before setSpeedTestStateFinish will merge anything.
     */
    internal val sldpSpeedTestState: AtomicReference<SpeedTestState> =
        AtomicReference<SpeedTestState>(SpeedTestState.Finish())

    // ws
    var mWsUrls: Array<WsData.Domain>? = null
    /**
     * Parallel to mWsUrls and mWsConnectionStates by index.
     */
    var mWsDataSources: Array<WebSocketDataSource?>? = null
    /**
     * A null slot counts as not disconnected in isWsTestConnectAllDisconnected.
     */
    var mWsConnectionStates: Array<WsConnectionState?>? = null
    var firstWsIdx = AtomicInteger(-1)
    internal val wsSpeedTestState =
        AtomicReference<SpeedTestState>(SpeedTestState.Finish())

    /**
     * Overall state read by callers; Testing wraps the previous Finish so the domain and player
     * that were playing stay reachable during a new test.
     */
    internal val speedTestState =
        AtomicReference<SpeedTestState>(SpeedTestState.Finish())
    /**
     * Candidate domains sorted in speedTest; playNext walks this list to choose the next domain.
     */
    var mlastUrls: List<WsData.Domain>? = null
    var mlastChVal: String? = null
    /**
     * Held through the whole suspend body of speedTest so two test setups never interleave.
     */
    private val lock = Mutex()

    fun latestSpeedTestState(): SpeedTestState {
        return speedTestState.get()
    }

    /**
     * Prefixes each log line with the channel value and the layout's hash so output from several
     * layouts can be told apart.
     */
    internal fun logWrap(msg: String): String {
        return "[${mlastChVal}][${viewGroup.hashCode()}]${msg}"
    }

    /**
     * Only Testing and Finish exist, so each "!is Finish" check below means "a test is running".
     */
    sealed class SpeedTestState {
        data class Testing(
            val lastState: SpeedTestState.Finish
        ) : SpeedTestState() {
            /**
             * Declared in the body, so it is not part of equals, hashCode or copy; it holds the
             * construction time.
             */
            val time: Long = System.currentTimeMillis()
        }

        /**
         * allFailSelectedUri is a var so playNext can advance it in place on the current Finish
         * instance.
         */
        data class Finish(
            val firstUri: WsData.Domain? = null,
            val status: Status = Status.UnStart,
            val sldpPlayer: CustomSldpPlayer? = null,
            val sldpPlayerIdx: Int? = null,
            var allFailSelectedUri: WsData.Domain? = null
        ) : SpeedTestState() {
            val time: Long = System.currentTimeMillis()
        }
    }

    enum class Status {
        UnStart,
        AllFail,
        SldpFailUseWs,
        UseSldp,
        UseWs,
        SldpTestDone,
        WsTestDone,
        NoSldpUrls,
        NoWsUrls,
    }

    /**
     * Stored per data source; onClosed and onFailure both count as disconnected.
     */
    enum class WsConnectionState {
        onOpen,
        onClosed,
        onFailure
    }

    /**
     * Allocates one player and listener per url. If urls is null, it stores func and returns
     * before creating any player.
     */
    @Synchronized
    internal fun createPlayer(
        surface: Surface? = null,
        urls: Array<WsData.Domain>?,
        func: ((WsData.Domain) -> Unit)?
    ) {
        // A copy, so later changes to the caller's array do not shift the indices shared with the
        // listeners.
        mSldpUrls = urls?.copyOf()
        mSldpUrls?.let {
            mSldpPlayers = arrayOfNulls<CustomSldpPlayer>(it.size)
            // The arrays are sized together so that index i names the same url, player and
            // connection id everywhere.
            mSldpConnectionIds = Array(it.size) { -1 }
            mSldpConnectionStatus = mutableMapOf()
        }
        mFunc = func
        // These early returns are only taken when urls was null.
        val sldpPlayers = mSldpPlayers ?: return
        val connectionIds = mSldpConnectionIds ?: return
        val sldpUrls = mSldpUrls ?: return
        sldpPlayers.indices.forEach { index ->
            sldpPlayers[index] = CustomSldpPlayer()
            if (surface != null) {
                sldpPlayers[index]?.setSurface(surface)
            }
            // Each listener gets its index plus the shared arrays, so callbacks can update the
            // slot of their own player.
            sldpPlayers[index]?.setListener(
                SldpWSHelperCreatePlayerClosure3(sldpPlayers, index, this, sldpUrls, connectionIds)
            )
        }
        logger.debug(logWrap("createview done"))
    }

    /**
     * Releases SLDP players, optionally keeping the one whose url equals excludeUrl. With
     * excludeUrl null, the SLDP state is reset completely. Surface views tagged by the render-view
     * setters are removed, except the kept one when excludeUrlDoFullScreen is set.
     */
    @Synchronized
    fun releaseSldpPlayer(excludeUrlDoFullScreen: Boolean = false, excludeUrl: String? = null) {
        logger.debug(
            logWrap("excludeUrls:$excludeUrl excludeUrlDoFullScreen:$excludeUrlDoFullScreen \n mUrls:${mSldpUrls?.toList()} mPlayers:${mSldpPlayers?.size}")
        )
        // Collects the url strings that were seen; it is only filled here.
        val players = mutableListOf<String>()
        // Index of the kept player; if several urls match, the last match wins.
        var flag: Int? = null
        mSldpPlayers?.let { sldpPlayers ->
            sldpPlayers.indices.forEach { index ->
                val url = mSldpUrls?.get(index)
                if (url != null) {
                    players.add(url.url)
                    // On a match, return@forEach skips the release below, so that slot keeps its
                    // live player.
                    if (excludeUrl == url.url) {
                        flag = index
                        return@forEach
                    }
                }
                sldpPlayers[index]?.release()
                sldpPlayers[index] = null
            }
        }


        if (excludeUrl == null) {
            // Only a full release cancels the SLDP timeout and clears the arrays; a partial
            // release leaves them so the kept player stays indexed.
            sldpTimeoutCk?.cancel("releaseAllSldpPlayer")

            mSldpUrls = null
            mSldpPlayers = null
            mSldpConnectionIds = null
            mSldpConnectionStatus = null
            firstSldpIdx.set(-1)
            sldpSpeedTestState.set(
                SpeedTestState.Finish()
            )
            sldpTimeoutCk = null
        }

        logger.debug(logWrap("children:${viewGroup.childCount}"))
        var vp: ViewGroup.LayoutParams? = null
        var view: View? = null
        // Iterates over a snapshot because children are removed inside the loop.
        for (child in viewGroup.children.toHashSet()) {
            val surfaceViewTag = child.getTag(R.id.surfaceViewTag)
            // Only views tagged with surfaceViewTag=true are touched; the plain SurfaceView from
            // setSurface carries only the URL tag and stays.
            if (surfaceViewTag as? Boolean == true) {
                val urlTag = child.getTag(R.id.surfaceViewTagURL) as? String
                if (excludeUrlDoFullScreen && urlTag != null && excludeUrl == urlTag) {
                    vp = child.layoutParams
                    view = child
                } else {
                    // removeViewInLayout removes the view without requesting a new layout; the
                    // layoutParams assignment below triggers one when a view is kept.
                    viewGroup.removeViewInLayout(child)
                }
            }
        }
        logger.debug(logWrap("children:${viewGroup.childCount} params:$vp"))
        if (vp != null) {
            logger.debug(logWrap("setting viewGroup children:${viewGroup.childCount}"))
            if (view != null) {
                // If no test is running, the kept player becomes the current one with status
                // UseSldp. When flag is null, the player is read from index 0.
                if (speedTestState.get() is SpeedTestState.Finish) {
                    val lastState = speedTestState.get() as SpeedTestState.Finish
                    speedTestState.set(
                        SpeedTestState.Finish(
                            firstUri = lastState.firstUri,
                            status = Status.UseSldp,
                            sldpPlayer = mSldpPlayers?.get(flag ?: 0),
                            sldpPlayerIdx = flag
                        ))
                }
                // The kept surface is stretched to fill the layout.
                val vpTmp = view.layoutParams
                vpTmp.width = ViewGroup.LayoutParams.MATCH_PARENT
                vpTmp.height = ViewGroup.LayoutParams.MATCH_PARENT
                view.layoutParams = vpTmp
            }
        }
    }

    /**
     * Tears down the WebSocket/ijk side in order: stop the render callback's schedule, detach it,
     * stop playback, then close every data source.
     */
    fun releaseIjk() {
        ijkRenderCallback.shutdownSchedule()
        viewGroup.ijkVideoView.removeRenderCallback(ijkRenderCallback)
        viewGroup.ijkVideoView.stopPlayback()
        mWsDataSources?.forEach { ws ->
            if (ws != null) {
                // Each close is wrapped on its own, so one throwing source does not stop the rest
                // from closing.
                try {
                    ws.close()
                } catch (e: Throwable) {
                    logger.warn(logWrap("${e.message}"), e)
                }
            }
        }
        wsTimeoutCk?.cancel("releaseAll")

        mWsUrls = null
        mWsDataSources = null
        mWsConnectionStates = null
        firstWsIdx.set(-1)
        wsSpeedTestState.set(
            SpeedTestState.Finish()
        )
        wsTimeoutCk = null
    }

    /**
     * Releases both sides, then forgets the channel, urls and callback. It resets lastTestTime so
     * that the next reConnect does not wait.
     */
    @Synchronized
    fun releaseAll() {
        logger.debug(logWrap("releaseAll..."))
        releaseIjk()
        releaseSldpPlayer()
        mlastUrls = null
        mlastChVal = null
        mFunc = null
        lastTestTime.set(-1L)

        speedTestState.set(
            SpeedTestState.Finish()
        )
    }

    /**
     * Merges the two per-protocol results into speedTestState; it only does this once both are
     * Finish. WS done with SLDP failed (SldpFailUseWs or AllFail) gives SldpFailUseWs. No urls or
     * AllFail on both sides gives AllFail. Any other mix is only logged, and speedTestState is
     * left as it was.
     */
    @Synchronized
    internal fun setSpeedTestStateFinish() {
        if (wsSpeedTestState.get() is SpeedTestState.Finish && sldpSpeedTestState.get() is SpeedTestState.Finish) {
            val ws = wsSpeedTestState.get() as SpeedTestState.Finish
            val sldp = sldpSpeedTestState.get() as SpeedTestState.Finish

            if (ws.status == Status.WsTestDone && sldp.status == Status.SldpFailUseWs) {
                speedTestState.set(
                    SpeedTestState.Finish(
                        status = Status.SldpFailUseWs
                    )
                )
            } else if (ws.status == Status.WsTestDone && sldp.status == Status.AllFail) {
                speedTestState.set(
                    SpeedTestState.Finish(
                        status = Status.SldpFailUseWs
                    )
                )
            } else if (sldp.status == Status.NoSldpUrls && ws.status == Status.NoWsUrls) {
                logger.debug(logWrap("no sldp&ws resources"))
                speedTestState.set(
                    SpeedTestState.Finish(
                        status = Status.AllFail
                    )
                )
            } else if (ws.status == Status.NoWsUrls && sldp.status == Status.AllFail) {
                // allFailSelectedUri is carried over only while speedTestState is still Testing;
                // otherwise the new Finish gets null.
                speedTestState.set(
                    SpeedTestState.Finish(
                        status = Status.AllFail,
                        allFailSelectedUri = (speedTestState.get() as? SpeedTestState.Testing)?.lastState?.allFailSelectedUri
                    )
                )
            } else if (sldp.status == Status.NoSldpUrls && ws.status == Status.AllFail) {
                speedTestState.set(
                    SpeedTestState.Finish(
                        status = Status.AllFail,
                        allFailSelectedUri = (speedTestState.get() as? SpeedTestState.Testing)?.lastState?.allFailSelectedUri
                    )
                )
            } else if (sldp.status == Status.AllFail && ws.status == Status.AllFail) {
                speedTestState.set(
                    SpeedTestState.Finish(
                        status = Status.AllFail,
                        allFailSelectedUri = (speedTestState.get() as? SpeedTestState.Testing)?.lastState?.allFailSelectedUri
                    )
                )
            } else {
                logger.warn(logWrap("setSpeedTestStateFinish else"))
            }
            // On AllFail, a coroutine runs one step on the main thread, waits 1.5 s, then runs a
            // second step on the main thread.
            if (speedTestState.get() is SpeedTestState.Finish && (speedTestState.get() as SpeedTestState.Finish).status == Status.AllFail) {
                viewGroup.stateOfPromiseD {
                    // Stops early if a new test started before the coroutine ran.
                    if (speedTestState.get() !is SpeedTestState.Finish) {
                        return@stateOfPromiseD
                    }
                    withContext(Dispatchers.Main, SldpWSHelperSetSpeedTestStateFinishClosure1x1x1(this@SldpWSHelper))
                    delay(1500L)
                    withContext(Dispatchers.Main, SldpWSHelperSetSpeedTestStateFinishClosure1x1x2(this@SldpWSHelper))
                }.onFailure {
                    logger.error(logWrap("error"), it)
                }
            }
        } else {
            logger.warn(
                logWrap("SpeedTestState not finish!(ws:${wsSpeedTestState.get()} sldp:${sldpSpeedTestState.get()})")
            )
        }
    }

    /**
     * Membership is decided by id only, so copies with rewritten urls still match.
     */
    private fun containsDomain(t: WsData.Domain, urls: List<WsData.Domain>?): Boolean {
        if (urls == null) return false
        urls.forEach { domain ->
            if (domain.id == t.id) return true
        }
        return false
    }

    /**
     * Logs heap figures; available equals maxMemory minus (total minus free).
     */
    fun memDump() {
        val runtime = Runtime.getRuntime()

        val maxMemory = runtime.maxMemory() // 获取Java虚拟机试图使用的最大内存量。
        val freeMem = runtime.freeMemory()// 获取Java虚拟机中的空闲内存量。
        val totalMemory = runtime.totalMemory()//获取Java虚拟机中的内存总量。
        val usedMem = totalMemory - runtime.freeMemory()

        logger.debug("maxMemory:${maxMemory} usedMemory:${usedMem} availableMemory:${maxMemory - usedMem} availableMemLimit:${availableMemLimit} freeMemory:${freeMem} totalMemory:${totalMemory}")
    }

    /**
     * Entry point for a test. It returns at once if the layout is detached or a test is running;
     * the real work runs asynchronously under lock. It builds SLDP and WS candidate lists, caps
     * them by free heap, starts SLDP players one by one on the main thread, then opens WS data
     * sources. The results arrive later through listeners and timeout watchers.
     */
    fun speedTest(
        chVal: String,
        tUrls: List<WsData.Domain>,
        usePrefer: Boolean = false,
        preferDomain: LastUseDomain? = null,
        func: ((WsData.Domain) -> Unit)? = null
    ) {
        if (!isViewAttached(viewGroup)) {
            logger.warn(logWrap("isViewAttached:false"))
            return
        }
        logger.warn(
            logWrap(
                "speedTestState:${speedTestState.get()} sldpSpeedTestState:${sldpSpeedTestState.get()} wsSpeedTestState:${wsSpeedTestState.get()}"
            )
        )
        // A Finish overall state is required. A stale sub-test is released here so its state is
        // Finish again before the run sets it to Testing.
        if (speedTestState.get() !is SpeedTestState.Finish) {
            logger.warn(logWrap("SpeedTestState is not finish!"))
            return
        }
        if (sldpSpeedTestState.get() !is SpeedTestState.Finish) {
            logger.warn(logWrap("sldpSpeedTestState is not finish!"))
            releaseSldpPlayer()
        } else if (wsSpeedTestState.get() !is SpeedTestState.Finish) {
            logger.warn(logWrap("wsSpeedTestState is not finish!"))
            releaseIjk()
        }
        PromiseD.of {
            // Suspends rather than blocks while another speedTest body holds the Mutex.
            lock.lock()
            try {
                mlastChVal = chVal
                mlastUrls = tUrls.sortedWith(SldpWSHelperSpeedTestInvokeSuspendInlinedCompareByClosure1x1())
                mFunc = func
                firstSldpIdx.set(-1)
                firstWsIdx.set(-1)

                // The cast holds because of the check above, unless another call changed the state
                // before the lock was taken.
                speedTestState.set(
                    SpeedTestState.Testing(speedTestState.get() as SpeedTestState.Finish)
                )

                val tmpSldpRes = mutableListOf<WsData.Domain>()
                val tmpWsRes = mutableListOf<WsData.Domain>()
                // The domain playing before this test; the fallback path below leaves it out so it
                // is not tested again.
                val nowPlayUri =
                    (speedTestState.get() as SpeedTestState.Testing).lastState.firstUri

                var tmpSldpResPrefer = mutableListOf<WsData.Domain>()
                var tmpWsResPrefer = mutableListOf<WsData.Domain>()
                val type = streamerSecurityCode2()
                logger.warn(logWrap("usePrefer:${usePrefer} mlastUrls:${mlastUrls?.size}"))
                // With a preferred domain in mlastUrls, only that domain is tested on its
                // protocol, and the other protocol's list stays empty. Example: a LastUseDomain
                // with only lastSldpDomain set gives one SLDP candidate and no WS candidates,
                // which later yields NoWsUrls.
                if (usePrefer) {
                    // An explicit preferDomain wins over the cached one.
                    val prefer = (preferDomain ?: SmCache.streamDomains()?.lastUseDomain)
                    logger.warn(
                        logWrap(
                            "lastSldpDomain:${prefer?.lastSldpDomain?.get()} lastWsDomain:${prefer?.lastWsDomain?.get()}"
                        )
                    )

                    prefer?.lastSldpDomain?.get()?.let {

                        // A preferred domain that is not in the current list (matched by id) is
                        // dropped and logged.
                        if (!containsDomain(it, mlastUrls)) {
                            logger.error(logWrap("Not containsDomain this:$it mlastUrls:$mlastUrls"))
                        } else {
                            // orgUrl, when present, is the url from before rewriting, so liveUrl
                            // is never applied to an already rewritten url.
                            val url = it.orgUrl ?: it.url
                            val newItem = it.copy(
                                url = liveUrl(url, chVal, type)
                            )
                            newItem.orgUrl = url
                            tmpSldpResPrefer.add(newItem)
                        }
                    }

                    prefer?.lastWsDomain?.get()?.let {
                        if (containsDomain(it, mlastUrls)) {
                            val url = it.orgUrl ?: it.url
                            val newItem = it.copy(
                                url = liveUrl(url, chVal, type)
                            )
                            newItem.orgUrl = url
                            tmpWsResPrefer.add(newItem)
                        }
                    }
                }
                // The fallback fills both lists only when neither preferred domain was usable.
                val hasNoPrefSldp = tmpSldpResPrefer.isEmpty()
                val hasNoPrefWs = tmpWsResPrefer.isEmpty()

                logger.warn(
                    logWrap(
                        "hasNoPrefSldp:${hasNoPrefSldp} tmpSldpRes:${tmpSldpResPrefer} hasNoPrefWs:${hasNoPrefWs} tmpWsRes:${tmpWsResPrefer}"
                    )
                )
                // Every other candidate is sorted by protocol: a cdn containing "_sldp" goes to
                // the SLDP list, any other to the WS list.
                if (hasNoPrefSldp && hasNoPrefWs) {
                    mlastUrls?.forEach {
                        val newDomain = it.copy(
                            url = liveUrl(it.url, chVal, type)
                        )
                        newDomain.orgUrl = it.url
                        val hitFirstEvent = nowPlayUri?.let {
                            newDomain.id == nowPlayUri.id
                        } ?: false
                        if (!hitFirstEvent) {
                            if (it.cdn.contains("_sldp")) {
                                if (hasNoPrefSldp) {
                                    tmpSldpResPrefer.add(newDomain)
                                }
                            } else {
                                if (hasNoPrefWs) {
                                    tmpWsResPrefer.add(newDomain)
                                }
                            }
                        }
                    }
                }
                logger.warn(logWrap("nowPlayUri:${nowPlayUri} tmpSldpRes:$tmpSldpResPrefer"))

                val runtime = Runtime.getRuntime()

                val maxMemory = runtime.maxMemory() // 获取Java虚拟机试图使用的最大内存量。
                val freeMem = runtime.freeMemory()// 获取Java虚拟机中的空闲内存量。
                val totalMemory = runtime.totalMemory()//获取Java虚拟机中的内存总量。
                val usedMem = totalMemory - freeMem
                // Memory caps by available heap (max minus used): under 6 MiB or under 7.5 MiB, WS
                // 1 and SLDP 0. Under 15 MiB, both 1. Otherwise, half the surplus over 15 MiB
                // divided by each cost, at least 1 each. Example: 45 MiB available gives (45-15)/2
                // = 15 MiB, so WS 15/1.5 = 10 and SLDP 15/6 = 2 after truncation.
                var wsMaxSize = 1
                var sldpMaxSize = 0
                val availableMemory = maxMemory - usedMem
                // Below wsCostMem, the branch only logs; the WS cap stays 1 and the SLDP cap 0.
                if (availableMemory < wsCostMem) {
                    logger.error(logWrap("LowMemory-1"))
                } else if (availableMemory < sldpCostMem) {
                    logger.warn(logWrap("LowMemory-2"))
                    // only Ws
                } else if (availableMemory < availableMemLimit / 2) {
                    logger.warn(logWrap("LowMemory-3"))
                    // only Ws
                } else if (availableMemory < availableMemLimit) {
                    logger.warn(logWrap("LowMemory-4"))
                    sldpMaxSize = 1
                } else {
                    wsMaxSize =
                        ((availableMemory - availableMemLimit) / 2 / wsCostMem).toInt().coerceAtLeast(1)
                    sldpMaxSize = ((availableMemory - availableMemLimit) / 2 / sldpCostMem).toInt().coerceAtLeast(1)
                }

                val sldpSize = tmpSldpResPrefer.size
                val wsSize = tmpWsResPrefer.size
                logger.warn(logWrap("sldpMaxSize:${sldpMaxSize} wsMaxSize:${wsMaxSize} sldpSize:${sldpSize} wsSize:${wsSize}"))
                // A cap smaller than the list cuts it, and a cap of 0 leaves it empty.
                if (sldpMaxSize < tmpSldpResPrefer.size) {
                    logger.error(logWrap("sldpSize:${sldpSize} may oom, trim size to ${sldpMaxSize}"))
                    // subList is a view of the first sldpMaxSize entries; it is copied into
                    // tmpSldpRes just below.
                    tmpSldpResPrefer = tmpSldpResPrefer.subList(0, sldpMaxSize)
                }

                tmpSldpRes.addAll(tmpSldpResPrefer)
                if (wsMaxSize < tmpWsResPrefer.size) {
                    logger.error(logWrap("wsSize:${wsSize} may oom, trim size to ${wsMaxSize}"))
                    tmpWsResPrefer = tmpWsResPrefer.subList(0, wsMaxSize)
                }

                tmpWsRes.addAll(tmpWsResPrefer)

                // Marks SLDP as testing before the main-thread setup. This state has to be
                // replaced by a Finish elsewhere before setSpeedTestStateFinish can merge
                // anything.
                sldpSpeedTestState.set(
                    SpeedTestState.Testing(sldpSpeedTestState.get() as SpeedTestState.Finish)
                )
                // The main-thread step gets the capped SLDP list and the callback; await keeps
                // mSldpPlayers from being read until it has finished.
                viewGroup.stateOfPromiseD(
                    this,
                    Dispatchers.Main,
                    SldpWSHelperSpeedTestClosure1x5(this@SldpWSHelper, tmpSldpRes, func)
                ).await()

                logger.debug(logWrap("mSldpPlayers:${mSldpPlayers?.size} mSldpConnectionIds:${mSldpConnectionIds?.size} mSldpUrls:${mSldpUrls?.size}"))
                // With players present, a watcher is started and the SLDP result is left to it and
                // the listeners. With none, SLDP finishes at once as NoSldpUrls.
                if (mSldpPlayers != null && !mSldpPlayers.isNullOrEmpty()) {
                    sldpTimeoutCk = PromiseD.of(block = SldpWSHelperSpeedTestClosure1x6(this@SldpWSHelper))
                        .onFailure(SldpWSHelperSpeedTestClosure1x7(this@SldpWSHelper))
                } else {
                    sldpSpeedTestState.set(
                        SpeedTestState.Finish(
                            status = Status.NoSldpUrls
                        )
                    )
                }

                // If any SLDP array is null, the body ends here and the WS setup below is not
                // reached.
                val players = mSldpPlayers ?: return@of
                val ids = mSldpConnectionIds ?: return@of
                val urls = mSldpUrls ?: return@of
                // Recorded just before the connect loop, so reConnect counts its delay from this
                // point.
                lastTestTime.set(System.currentTimeMillis())
                logger.debug(logWrap("urls:${urls.asList()} players:${players.size}"))
                // Players are configured one at a time; each main-thread step is awaited before
                // the next begins.
                for (i in players.indices) {
                    val playerConfig = PlayerConfig()
                    playerConfig.disableMediaSyncApi = true

                    val sldpConfig = SldpConfig()
                    // Index i of urls and players refers to the same domain because createPlayer
                    // sized both from one array.
                    sldpConfig.uri = urls[i].url
                    val displaySize =
                        SettingsUtils.getDisplaySize(viewGroup.context)
                    sldpConfig.resolutionLimit = SldpPlayer.Size(
                        displaySize.x,
                        displaySize.y
                    )
                    // Manual ABR with a resolution limit equal to the display size.
                    sldpConfig.abrMode = SldpPlayer.AbrMode.MANUAL
                    // Slots released since creation are skipped.
                    val player = players[i] ?: continue
                    viewGroup.stateOfPromiseD(
                        this,
                        Dispatchers.Main,
                        SldpWSHelperSpeedTestClosure1x8x1(this@SldpWSHelper, player, urls, i, ids, playerConfig, sldpConfig)
                    ).await()
                }

                mWsUrls = tmpWsRes.toTypedArray()
                logger.debug(logWrap("mWsUrls:${mWsUrls?.size}"))
                // An empty WS list finishes that side as NoWsUrls. If SLDP has already finished
                // too, the merge runs now, because no watcher would ever do it.
                if (mWsUrls == null || mWsUrls!!.isEmpty()) {

                    wsSpeedTestState.set(
                        SpeedTestState.Finish(
                            status = Status.NoWsUrls
                        )
                    )
                } else {
                    wsSpeedTestState.set(
                        SpeedTestState.Testing(
                            lastState = wsSpeedTestState.get() as SpeedTestState.Finish
                        )
                    )
                }
                if (sldpSpeedTestState.get() is SpeedTestState.Finish && wsSpeedTestState.get() is SpeedTestState.Finish) {
                    setSpeedTestStateFinish()
                    return@of
                }
                // Arrays for states and data sources are sized to the WS url list so indices line
                // up.
                val wsUrls = mWsUrls ?: return@of
                mWsConnectionStates = arrayOfNulls<WsConnectionState>(wsUrls.size)
                val wsConnectionStates = mWsConnectionStates ?: return@of
                mWsDataSources = arrayOfNulls<WebSocketDataSource>(wsUrls.size)
                val wsDataSources = mWsDataSources ?: return@of
                // The WS watcher is started only while WS is actually testing, and receives the
                // data-source array it watches.
                if (wsSpeedTestState.get() is SpeedTestState.Testing) {
                    wsTimeoutCk = PromiseD.of(block = SldpWSHelperSpeedTestClosure1x9(this@SldpWSHelper, wsDataSources))
                        .onFailure(SldpWSHelperSpeedTestClosure1x10(this@SldpWSHelper))
                }
                // Each slot gets its own data source, built with its index and the shared state
                // array so its events land in the matching slot.
                wsUrls.indices.forEach { index ->
                    val wsUrl = wsUrls[index].url
                    wsDataSources[index] = SldpWSHelperSpeedTestClosure1x11(
                        this@SldpWSHelper,
                        index,
                        wsUrls,
                        wsDataSources,
                        chVal,
                        wsConnectionStates,
                        wsUrl
                    )
                }
            } finally {
                // Released in finally, so an exception in the body does not leave the Mutex held
                // for the next test.
                lock.unlock()
            }
            // Logged at error level but marks normal completion of setup.
            logger.error(logWrap("speedTest flow done"))
        }.onFailure {
            logger.error(logWrap("error"), it)
        }
    }

    /**
     * Render callback attached to the ijk video view. Both hooks only schedule work through the
     * layout's promise helper.
     */
    val ijkRenderCallback: IRenderView.TextureRenderCallback =
        object : IRenderView.TextureRenderCallback("ijk") {
            override fun onFPSLow() {
                logger.debug(logWrap("speedTestState is finish:${speedTestState.get() is SpeedTestState.Finish}"))
                // A low frame rate is acted on only when no test is running.
                if (speedTestState.get() is SpeedTestState.Finish) {
                    viewGroup.ijkVideoView.stateOfPromiseD(
                        SldpWSHelperIjkRenderCallbackOnFPSLowClosure1x1(this@SldpWSHelper)
                    ).onFailure(
                        SldpWSHelperIjkRenderCallbackOnFPSLowClosure1x2(this@SldpWSHelper)
                    )
                    viewGroup.stateOfPromiseD(
                        SldpWSHelperIjkRenderCallbackOnFPSLowClosure1x3(this@SldpWSHelper)
                    )
                }
            }

            override fun onSurfaceTextureFirstUpdated() {
                viewGroup.stateOfPromiseD(
                    SldpWSHelperIjkRenderCallbackOnSurfaceTextureFirstUpdatedClosure1x1(this@SldpWSHelper)
                )
            }
        }

    /**
     * Adds a 1x1 pixel SurfaceView whose holder callback passes the created Surface to att. It is
     * tagged only with the url.
     */
    private fun setSurface(player: SldpPlayer, domain: WsData.Domain, att: (Surface) -> Unit) {
        val surfaceView = SurfaceView(viewGroup.context)
        surfaceView.holder.addCallback(SldpWSHelperSetSurfaceClosure(player, att))
        surfaceView.setTag(R.id.surfaceViewTagURL, domain.url)
        viewGroup.addView(surfaceView, 1, 1)
    }

    /**
     * Builds a SurfaceRenderView and tags it so releaseSldpPlayer can find it and match it by url.
     * It is added on the main thread; a failure is only logged.
     */
    private fun setSurfaceRenderView(
        player: SldpPlayer,
        domain: WsData.Domain,
        att: (Surface) -> Unit
    ) {
        val surfaceRenderView = SurfaceRenderView(viewGroup.context)
        surfaceRenderView.addRenderCallback(
            SldpWSHelperSetSurfaceRenderViewClosure(
                surfaceRenderView,
                att,
                this,
                player
            )
        )
        surfaceRenderView.setTag(R.id.surfaceViewTag, true)
        surfaceRenderView.setTag(R.id.surfaceViewTagURL, domain.url)
        viewGroup.stateOfPromiseD {
            withContext(
                Dispatchers.Main,
                SldpWSHelperSetSurfaceRenderViewClosure2x1(this@SldpWSHelper, surfaceRenderView)
            )
        }.onFailure {
            logger.error(logWrap("error"), it)
        }
    }

    /**
     * Same flow as setSurfaceRenderView, with a GL render view and the CustomSldpPlayer; the plain
     * view tag also carries the domain's cdn.
     */
    private fun setGLSurfaceRenderView(
        player: CustomSldpPlayer,
        domain: WsData.Domain,
        att: (Surface) -> Unit
    ) {
        val surfaceGLRenderView = GLSurfaceRenderView(viewGroup.context)
        surfaceGLRenderView.setTag(domain.cdn)
        surfaceGLRenderView.addRenderCallback(
            SldpWSHelperSetGLSurfaceRenderViewClosure(
                player,
                surfaceGLRenderView,
                att,
                this,
                domain
            )
        )
        surfaceGLRenderView.setTag(R.id.surfaceViewTag, true)
        surfaceGLRenderView.setTag(R.id.surfaceViewTagURL, domain.url)
        viewGroup.stateOfPromiseD {
            withContext(
                Dispatchers.Main,
                SldpWSHelperSetGLSurfaceRenderViewClosure2x1(this@SldpWSHelper, surfaceGLRenderView)
            )
        }.onFailure {
            logger.error(logWrap("error"), it)
        }
    }

    /**
     * Same flow with a TextureRenderView; it is internal so that code outside this class can pick
     * this render path.
     */
    internal fun setTextureRenderView(
        player: CustomSldpPlayer,
        domain: WsData.Domain,
        att: (Surface) -> Unit
    ) {
        val textureRenderView = TextureRenderView(viewGroup.context)
        textureRenderView.addRenderCallback(
            SldpWSHelperSetTextureRenderViewClosure(
                player,
                textureRenderView,
                att,
                this,
                domain
            )
        )
        textureRenderView.setTag(R.id.surfaceViewTag, true)
        textureRenderView.setTag(R.id.surfaceViewTagURL, domain.url)
        viewGroup.stateOfPromiseD {
            withContext(
                Dispatchers.Main,
                SldpWSHelperSetTextureRenderViewClosure2x1(this@SldpWSHelper, textureRenderView)
            )
        }.onFailure {
            logger.error(logWrap("error"), it)
        }
    }

    /**
     * Moves to the next candidate domain and retests with only that domain preferred. It only does
     * so when the layout is attached and all three states are Finish.
     */
    fun playNext() {
        if (!isViewAttached(viewGroup)) {
            logger.warn(logWrap("isViewAttached:false"))
            return
        }
        logger.warn(
            logWrap(
                "speedTestState:${speedTestState.get()} sldpSpeedTestState:${sldpSpeedTestState.get()} wsSpeedTestState:${wsSpeedTestState.get()}"
            )
        )
        if (speedTestState.get() !is SpeedTestState.Finish) {
            // ignore
            return
        }
        if (sldpSpeedTestState.get() !is SpeedTestState.Finish || wsSpeedTestState.get() !is SpeedTestState.Finish) {
            logger.warn(logWrap("sldpSpeedTestState or wsSpeedTestState are not finish!"))
            return
        }

        val lastState = (speedTestState.get() as? SpeedTestState.Finish) ?: return

        // Serialises concurrent playNext calls on the lock object's monitor.
        synchronized(lock) {
            // Pending watchers are cancelled so they cannot finish the old test once the new one
            // starts.
            sldpTimeoutCk?.cancel("playNext")
            wsTimeoutCk?.cancel("playNext")
            if (mlastUrls == null || mlastUrls!!.isEmpty()) {
                logger.warn(logWrap("try nextPlay but no url"))
                return
            }
            val urls = mlastUrls ?: return
            val ch = mlastChVal ?: return

            val nextDomain: WsData.Domain
            // After AllFail, rotation continues from allFailSelectedUri and the result is written
            // back into the current Finish, so repeated calls walk the list. Otherwise, the next
            // domain follows the one that played.
            if (Status.AllFail == lastState.status) {
                logger.warn(logWrap("last speedTestState is allFail."))
                val allFailSelectedUri = findNext(urls, lastState.allFailSelectedUri)
                lastState.allFailSelectedUri = allFailSelectedUri
                nextDomain = allFailSelectedUri

            } else {
                nextDomain = findNext(urls, lastState.firstUri)
            }
            logger.warn(logWrap("nextDomain:${nextDomain}"))
            // Only one side of the preferred domain is set, so the new test covers just that
            // domain on its own protocol.
            val domain = LastUseDomain()
            if (nextDomain.cdn.contains("_sldp")) {
                domain.lastSldpDomain.set(nextDomain)
            } else {
                domain.lastWsDomain.set(nextDomain)
            }
            // usePrefer=true; nextDomain comes from urls, so the containsDomain check in speedTest
            // passes.
            speedTest(
                ch,
                urls,
                true,
                domain,
                mFunc
            )
        }
    }

    /**
     * Returns the element after the one with uri's id, wrapping around; a null or unmatched uri
     * gives the first element. Example: 3 urls with a match at index 2 gives (2+1)%3 = 0. urls
     * must not be empty; playNext checks this first.
     */
    private fun findNext(urls: List<WsData.Domain>, uri: WsData.Domain?): WsData.Domain {
        var cnt = 0
        val size = urls.size
        urls.forEachIndexed { index, tmp ->

            if (uri != null) {
                if (uri.id == tmp.id) {
                    cnt = (index + 1) % size
                }
            }
        }
        return urls[cnt]
    }

    /**
     * Retests SLDP after a cool-down. It needs sldpSpeedTestState to be Finish and checks
     * attachment again after any wait.
     */
    fun reConnect() {
        if (sldpSpeedTestState.get() !is SpeedTestState.Finish) {
            logger.warn(logWrap("call reConnect but sldpSpeedTestState is not finish!"))
            return
        }
        viewGroup.stateOfPromiseD {
            val _lastTestTime = lastTestTime.get()

            // Waits the full 5 s, not just the remainder, if the last test is under 5 s old.
            // Example: last test 2 s ago waits 5000 ms, 6 s ago waits 0. With lastTestTime = -1
            // the gap is huge, so there is no wait.
            val time =
                if (System.currentTimeMillis() - _lastTestTime > sldpTestDelayTime) 0L else sldpTestDelayTime
            if (time > 0L) {
                delay(time)
            }
            if (!isViewAttached(viewGroup)) {
                return@stateOfPromiseD
            }

            withContext(Dispatchers.Main, SldpWSHelperReConnectClosure1x1(this@SldpWSHelper))
        }
    }

    /**
     * Silences both outputs: the SLDP player of the current (or, during a test, previous) state
     * and the ijk view.
     */
    fun mute() {
        if (speedTestState.get() is SpeedTestState.Testing) {
            ((speedTestState.get() as SpeedTestState.Testing).lastState).sldpPlayer?.apply {
                setVolume(0f)
            }
            viewGroup.ijkVideoView.mute()
        } else if (speedTestState.get() is SpeedTestState.Finish) {
            (speedTestState.get() as SpeedTestState.Finish).sldpPlayer?.apply {
                setVolume(0f)
            }
            viewGroup.ijkVideoView.mute()
        }
    }

    /**
     * Restores sound only on the side the state names: UseSldp for the SLDP player, UseWs for the
     * ijk view.
     */
    fun unmute() {
        if (speedTestState.get() is SpeedTestState.Testing) {
            if (((speedTestState.get() as SpeedTestState.Testing).lastState).status == Status.UseSldp) {
                ((speedTestState.get() as SpeedTestState.Testing).lastState).sldpPlayer?.apply {
                    setVolume(1f)
                }
            } else if (((speedTestState.get() as SpeedTestState.Testing).lastState).status == Status.UseWs) {
                viewGroup.ijkVideoView.unmute()
            }
        } else if (speedTestState.get() is SpeedTestState.Finish) {
            if ((speedTestState.get() as SpeedTestState.Finish).status == Status.UseSldp) {
                (speedTestState.get() as SpeedTestState.Finish).sldpPlayer?.apply {
                    setVolume(1f)
                }
            } else if ((speedTestState.get() as SpeedTestState.Finish).status == Status.UseWs) {
                viewGroup.ijkVideoView.unmute()
            }
        }
    }

    /**
     * True only outside a test, with status UseSldp or UseWs, and only if that side is not fully
     * disconnected. With mSldpConnectionStatus null, the SLDP check returns false, so UseSldp then
     * reports true.
     */
    fun isNowPaying(): Boolean {
        return if (speedTestState.get() is SpeedTestState.Testing) {
            false
        } else if (speedTestState.get() is SpeedTestState.Finish) {
            if ((speedTestState.get() as SpeedTestState.Finish).status == Status.UseSldp) {
                !isSldpTestConnectAllDisconnected()
            } else if ((speedTestState.get() as SpeedTestState.Finish).status == Status.UseWs) {
                !isWsTestConnectAllDisconnected()
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * True only when both checks are true; a null map or null array makes its check false.
     */
    fun isAllDisconnected(): Boolean {
        return if (isSldpTestConnectAllDisconnected() && isWsTestConnectAllDisconnected()) true else false
    }

    /**
     * Null map gives false; an empty map gives true, since 0 DISCONNECTED equals size 0.
     */
    fun isSldpTestConnectAllDisconnected(): Boolean {
        val players = mSldpConnectionStatus ?: return false
        var value: Collection<SldpPlayer.ConnectionState?>? = players.map { it.value }
        value = value?.filter {
            it == SldpPlayer.ConnectionState.DISCONNECTED
        }
        return if (value?.size == players.size) true
        else
            false
    }

    /**
     * Null array gives false; an empty array gives true, and any null slot makes the result false.
     */
    fun isWsTestConnectAllDisconnected(): Boolean {
        val wses = mWsConnectionStates ?: return false
        val wss = wses.filter {
            it == WsConnectionState.onClosed || it == WsConnectionState.onFailure
        }
        return if (wss.size == wses.size) true
        else
            false
    }

    fun isViewAttached(view: View): Boolean {
        // Reads as (API 19 or higher and attached) or a window token is present.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow || view.windowToken != null
    }

    companion object {
        /**
         * Byte budgets for the caps in speedTest: 15 MiB reserve, 6 MiB per SLDP player, 1.5 MiB
         * per WS source.
         */
        const val availableMemLimit: Int = 15 * 1024 * 1024
        const val sldpCostMem: Int = 6 * 1024 * 1024
        const val wsCostMem: Int = 3 * 1024 * 1024 / 2
        /**
         * Millisecond durations: 10 s per test side, and a 5 s cool-down used by reConnect.
         */
        val sldpTestTimeoutMs: Long = 10 * 1000L
        val wsTestTimeoutMs: Long = 10 * 1000L
        val sldpTestDelayTime: Long = 5 * 1000L
        /**
         * 128 KiB.
         */
        val wsTestBytes = 1024 * 128
        val sldpLock = ReentrantLock()
    }
}
