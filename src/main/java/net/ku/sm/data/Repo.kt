/*
 * Passes send requests and event subscriptions to the WSRepo in BuildConfig.ws, over either its
 * program connection or its chat connection. Repo starts, stops and resets both connections, and
 * hands out Rs builders for one outgoing action and RsPush builders for incoming events. An Rs
 * first collects timeout, failure and metadata settings and then sends; the reply handler is a
 * Callback built by Callback.create, which yields a PromiseD. Every Rs shares Repo's sendCheckList
 * and doSendList, and release clears both. RsPush registers handlers for one event class, and its
 * buffer and merge variants give each registration its own queue, flag, timestamp and, for merges,
 * cache.
 */
package net.ku.sm.data

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import com.google.gson.reflect.TypeToken

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.BuildConfig
import net.ku.sm.SmApp
import net.ku.sm.service.Callback
import net.ku.sm.service.WSRepo
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.req.MetaData
import net.ku.sm.service.req.SMWsAction
import net.ku.sm.service.resp.BaseEventResp
import net.ku.sm.service.resp.BaseWEventResp
import net.ku.sm.service.resp.WType
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Repo {
  /**
   * SOURCE retention keeps RepoMode out of compiled code, so it only marks types for readers and
   * tools; its constants are plain Ints.
   */
  @Retention(AnnotationRetention.SOURCE)
  @Target(AnnotationTarget.TYPE)
  annotation class RepoMode {
    companion object {
      const val Fake = 0
      const val WS = 1
    }
  }

  /**
   * Fixed at RepoMode.Fake, which is the Int 0, and never reassigned here.
   */
  val mode = RepoMode.Fake
  /**
   * Read once when Repo is first initialized; every connection method below forwards to this
   * instance.
   */
  private val wsRepo = BuildConfig.ws
  /**
   * Rs.sendPRs appends each program-connection action here before sending. The list is handed by
   * reference to every Rs, so all builders append to this one LinkedList.
   */
  private val sendCheckList = LinkedList<SMWsAction>()
  /**
   * Handed to every Rs as well; in this code only release touches it.
   */
  private val doSendList = mutableListOf<Pair<SMWsAction, Callback<*, *>?>>()

  /**
   * Clears in place rather than replacing the lists, so Rs objects that already hold these
   * references see the emptied state.
   */
  fun release() {
    sendCheckList.clear()
    doSendList.clear()
  }

  fun startRs() {
    // The can-start flag is raised before the start call; stopRs lowers it before stopping, and
    // pRsCanStart reads it back.
    wsRepo.updatePRsCanStart(true)
    wsRepo.startRs()
  }

  fun stopRs() {
    wsRepo.updatePRsCanStart(false)
    wsRepo.stopRs()
  }

  val isStopRs get() = wsRepo.isStopRs()

  fun startCRs() {
    // Same flag-then-action order as startRs, but for the chat connection.
    wsRepo.updateCRsCanStart(true)
    wsRepo.startCRs()
  }

  fun stopCRs() {
    wsRepo.updateCRsCanStart(false)
    wsRepo.stopCRs()
  }

  fun pRsCanStart(): Boolean {
    return wsRepo.pRsCanStart()
  }

  fun cRsCanStart(): Boolean {
    return wsRepo.cRsCanStart()
  }

  val isStopCRs get() = wsRepo.isStopCRs()

  fun resetRsSetting(e:Long,st:String) {
    // The new e and st are stored before both connections are reset with reset=true, so the resets
    // run after the update.
    wsRepo.updateConnectData(e,st)
    resetPRsSetting(true)
    resetCRsSetting(true)
  }
  fun resetPRsSetting(reset:Boolean) {
    wsRepo.resetPRsSetting(reset)
  }
  fun resetCRsSetting(reset:Boolean) {
    wsRepo.resetCRsSetting(reset)
  }
  fun pRsConnectionCount():Int {
    // Program and chat counts come from the two separate connection objects, programWs and chatWs.
    return wsRepo.programWs.connectionCount()
  }

  fun cRsConnectionCount():Int {
    return wsRepo.chatWs.connectionCount()
  }

  fun resetRsMTV() {
    wsRepo.resetRsMTV()
  }

  /**
   * Each call makes a new builder around this action, so timeout and sendFail settings never leak
   * between sends.
   */
  fun rs(action: SMWsAction): Rs = Rs(wsRepo, action, sendCheckList, doSendList)

  fun stopReconnectCheck() {
    wsRepo.stopReconnectCheck()
  }

  /**
   * RsPush holds nothing but wsRepo, so a fresh instance per call costs no shared state.
   */
  fun rs(): RsPush = RsPush(wsRepo)

  data class Rs(
    val wsRepo: WSRepo,
    val action: SMWsAction,
    val sendCheckList: LinkedList<SMWsAction>,
    val doSendList: MutableList<Pair<SMWsAction, Callback<*, *>?>>
  ) {
    // These are body properties, so the data class's equals, hashCode and copy ignore them; a
    // copy() starts with all three null.
    var timeout: Long? = null
      private set
    var timeoutCb: (() -> Unit)? = null
      private set
    var sendFailCb: (() -> Unit)? = null
      private set

    // timeout, timeoutCb and sendFailCb are read when send runs, so timeout() and sendFail() must
    // be chained before it. K's class tells the Callback what type the reply is.
    inline fun <reified K> send() {
      sendPRs(
        action,
        Callback.create<K, Unit>(
          rType = K::class.java,
          stageBound = null,
          timeout = timeout,
          timeoutCb = timeoutCb,
          sendFailCb = sendFailCb
        )
      )
    }

    // sBoundCb runs with restrictLifecycle as its receiver, so the handler body can call members
    // of that object directly.
    inline fun <T, reified K> send(
      restrictLifecycle: T?,
      noinline sBoundCb: (T.(K) -> Unit)? = null
    ) {
      sendPRs(
        action,
        Callback.create<K, T>(
          rType = K::class.java,
          stageBound = restrictLifecycle,
          sBoundCb = sBoundCb,
          timeout = timeout,
          timeoutCb = timeoutCb,
          sendFailCb = sendFailCb
        )
      )
    }

    // Chosen when the lifecycle object is typed only as Any; the handler gets the reply alone, as
    // otherCb.
    inline fun <reified K> send(
      restrictLifecycle: Any,
      noinline sBoundCb: ((K) -> Unit)? = null
    ) {
      sendPRs(
        action,
        Callback.create<K, Any>(
          rType = K::class.java,
          stageBound = restrictLifecycle,
          otherCb = sBoundCb,
          timeout = timeout,
          timeoutCb = timeoutCb,
          sendFailCb = sendFailCb
        )
      )
    }

    /** Sends on the program connection; the reply (null when it can't be read) goes to onSuccess. */
    inline fun <reified K> sendPRs(noinline onSuccess: (K?) -> Unit) {
      // No stageBound is given, so onSuccess is not tied to any lifecycle object.
      sendPRs(action, Callback.create<K, Any>(rType = K::class.java, otherCb = onSuccess, timeout = timeout, timeoutCb = timeoutCb, sendFailCb = sendFailCb))
    }

    inline fun <reified K> sendPR(noinline onSuccess: (K?) -> Unit) = sendPRs(onSuccess)

    fun sendNoCallBack() {
      // Even with a null callback promise, the action is still added to sendCheckList by sendPRs.
      sendPRs<Any>(action, null)
    }

    // The sendC family targets chatWs and never adds to sendCheckList. The send happens in the
    // then block, only after the Callback promise yields its value.
    inline fun <reified K> sendC() {
      Callback.create<K, Unit>(
        rType = K::class.java,
        stageBound = null,
        timeout = timeout,
        timeoutCb = timeoutCb,
        sendFailCb = sendFailCb
      ).then {
        // it is the Callback produced by Callback.create, handed to WSRepo with the chat
        // connection.
        wsRepo.send2Server(wsRepo.chatWs, action, it)
      }
    }

    inline fun <T, reified K> sendC(
      restrictLifecycle: T?,
      noinline sBoundCb: (T.(K) -> Unit)? = null
    ) {
      // Sending is done by RepoRsSendCClosure2, which receives this Rs as well as the Callback.
      Callback.create<K, T>(
        rType = K::class.java,
        stageBound = restrictLifecycle,
        sBoundCb = sBoundCb,
        timeout = timeout,
        timeoutCb = timeoutCb,
        sendFailCb = sendFailCb
      ).then(RepoRsSendCClosure2(this))
    }

    inline fun <reified K> sendC(
      restrictLifecycle: Any,
      noinline sBoundCb: ((K) -> Unit)? = null
    ) {
      Callback.create<K, Any>(
        rType = K::class.java,
        stageBound = restrictLifecycle,
        otherCb = sBoundCb,
        timeout = timeout,
        timeoutCb = timeoutCb,
        sendFailCb = sendFailCb
      ).then(RepoRsSendCClosure3(this))
    }

    // Wrapped in PromiseD.of so the send runs inside the promise machinery, not directly on the
    // caller.
    fun sendCNoCallBack() {
      PromiseD.of {
        wsRepo.send2Server<Any>(wsRepo.chatWs, action, null)
      }
    }

    // The action is recorded synchronously, before PromiseD.of, so it is in sendCheckList even if
    // the promise's block runs later or fails. The parameter action shadows the property, so
    // callers may send a different action through this builder.
    fun <K> sendPRs(action: SMWsAction, createCallback: PromiseD<out Result<Callback<*, K>?>>?) {
      sendCheckList.add(action)
      PromiseD.of(block = RepoRsSendPRsClosure(createCallback, this, action))
    }

    // Both values are replaced together; calling timeout(null, null) clears an earlier setting.
    // Returns this for chaining.
    fun timeout(millis: Long? = null, timeoutCb: (() -> Unit)?): Rs {
      this.timeout = millis
      this.timeoutCb = timeoutCb
      return this
    }

    fun sendFail(cb: (() -> Unit)?): Rs {
      this.sendFailCb = cb
      return this
    }

    // Mutates the SMWsAction object itself, so anyone else holding the same action sees the new
    // metaData.
    fun meta(metaData: MetaData?) = apply { this.action.metaData = metaData }

  }

  data class RsPush(val wsRepo: WSRepo) {
    /**
     * Registrations are identified by K's fully qualified class name on programWs;
     * unregisterEventC does the same on chatWs.
     */
    inline fun <reified K : EventAction> unregisterEvent() {
      wsRepo.unregisterEvent(wsRepo.programWs, K::class.java.name)
    }

    /**
     * Unless given, the buffer time is 1000.
     */
    inline fun <reified K : EventAction> buffer(bufferTime: Long = 1000L): RsPushBuffer<K> {
      return RsPushBuffer(wsRepo, K::class.java, bufferTime)
    }

    inline fun <T, reified K : EventAction> onEvent(
      restrictLifecycle: T?,
      noinline sBoundCb: (T.(K) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      // The user callback is wrapped before registration, and RepoRsPushOnEventClosure receives
      // this RsPush to reach wsRepo.
      val function = RepoRsPushOnEventFunc2Closure(sBoundCb)
      return Callback.create<K, T>(rType = K::class.java, stageBound = restrictLifecycle, sBoundCb = function).then(RepoRsPushOnEventClosure(this))

    }

    inline fun <reified K : EventAction> onEvent(
      restrictLifecycle: Any,
      noinline sBoundCb: ((K) -> Unit)? = null
    ): PromiseD<Result<Unit>>  {
      val function = RepoRsPushOnEventFunc1Closure(sBoundCb)
      return Callback.create<K, Any>(rType = K::class.java, stageBound = restrictLifecycle, otherCb = function).then(RepoRsPushOnEventClosure2(this))

    }

    // C
    inline fun <reified K : EventAction> unregisterEventC() {
      wsRepo.unregisterEvent(wsRepo.chatWs, K::class.java.name)
    }

    /**
     * Unlike onEvent, restrictLifecycle defaults to null here, so a chat handler can be registered
     * with no lifecycle object.
     */
    inline fun <T, reified K : EventAction> onEventC(restrictLifecycle: T? = null, noinline sBoundCb: (T.(K) -> Unit)? = null): PromiseD<Result<Unit>> {
      val function = RepoRsPushOnEventCFunc2Closure(sBoundCb)
      return Callback.create<K, T>(rType = K::class.java, stageBound = restrictLifecycle, sBoundCb = function).then(RepoRsPushOnEventCClosure(this))

    }

    inline fun <reified K : EventAction> onEventC(restrictLifecycle: Any? = null, noinline otherCb: ((K) -> Unit)? = null): PromiseD<Result<Unit>> {
      val function = RepoRsPushOnEventCFunc1Closure(otherCb)
      return Callback.create<K, Any>(rType = K::class.java, stageBound = restrictLifecycle, otherCb = function).then(RepoRsPushOnEventCClosure2(this))

    }

    companion object {
      val logger: Logger = LoggerFactory.getLogger(this::class.java)
    }
  }

  data class RsPushBuffer<K : EventAction>(
    val wsRepo: WSRepo,
    val clz: Class<K>,
    val bufferTime: Long
  ) {
    fun onEvent(
      restrictLifecycle: Any,
      otherCb: ((List<K?>) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      // Only a weak reference is kept, so this registration does not keep the lifecycle object
      // reachable; the T variant below keeps none.
      val reference = WeakReference(restrictLifecycle)
      // buffer, executor and lastTime are created for each onEvent call, so two registrations
      // never share a batch or a timer.
      val buffer = ConcurrentLinkedQueue<K?>()
      val executor = AtomicBoolean(false)
      val lastTime = AtomicLong(0L)
      val function = RepoRsPushBufferOnEventFunc1Closure(
        buffer,
        executor,
        lastTime,
        this,
        reference,
        otherCb
      )
      // Buffered events are always registered on programWs; there is no chat variant of the
      // buffer.
      return Callback.create<K, Any>(clz, restrictLifecycle, function).then { action ->
        wsRepo.onEvent(wsRepo.programWs, action)
      }
    }

    fun <T> onEvent(
      restrictLifecycle: T?,
      sBoundCb: (T.(List<K?>) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      // A skip-list set keeps elements in natural order and drops ones that compare equal, unlike
      // the arrival-ordered queue with duplicates in the Any variant.
      val buffer = ConcurrentSkipListSet<K?>()
      val executor = AtomicBoolean(false)
      val lastTime = AtomicLong(0L)
      val function = RepoRsPushBufferOnEventFunc2Closure(
        buffer,
        executor,
        lastTime,
        this,
        sBoundCb
      )
      return Callback.create<K, T>(clz, restrictLifecycle, sBoundCb = function).then { action ->
        wsRepo.onEvent(wsRepo.programWs, action)
      }
    }

    fun <W : BaseWEventResp<P>, P : BaseEventResp> mergeW(
      mergeOperator: (
        (buffer: List<K?>, cacheMap: MutableMap<String, W>) -> Set<W>
      )? = null
    ): RsPushBufferMerge<K, W, P> {
      return RsPushBufferMerge(
        wsRepo,
        clz,
        bufferTime,
        mergeOperator1 = mergeOperator ?: RepoRsPushBufferMergeWClosure<K, W, P>(Companion)
      )
    }

    fun <W : BaseWEventResp<P>, P : BaseEventResp> mergeP(
      mergeOperator: (
        (buffer: List<K?>, cacheMap: MutableMap<String, W>) -> List<P>
      )? = null
    ): RsPushBufferMerge<K, W, P> {
      return RsPushBufferMerge(
        wsRepo,
        clz,
        bufferTime,
        mergeOperator2 = mergeOperator ?: RepoRsPushBufferMergePClosure<K, W, P>(Companion)
      )
    }

    companion object {
      val logger: Logger = LoggerFactory.getLogger(this::class.java)

      // A freshly cached item always counts as updated; an existing one is updated in place.
      inline fun <K : EventAction, reified W : BaseWEventResp<P>, reified P : BaseEventResp> defMergeW(
        buffer: List<K?>,
        cacheMap: MutableMap<String, W>
      ): Set<W> {
        // Example: a buffer of [a1, null, a2] where a1 and a2 share cachePk "x" and "x" is not yet
        // cached. a1 creates and caches the item and returns it; null is skipped; a2 returns the
        // same item only if checkAndUpdate says it changed. toSet then holds that item once.
        return buffer.mapNotNull { action ->
          try {
            // Events with no orgString are skipped, not treated as errors.
            val orgString = action?.orgString ?: return@mapNotNull null
            val baseEventResp: P? = try {
              // A parse failure is logged as a warning and the event is dropped; the rest of the
              // buffer is still merged.
              gson.fromJson<P>(orgString.toValidJson(true), object : TypeToken<P>() {}.type)
            } catch (e: Throwable) {
              SmApp.logger.warn(e.message.toString())
              null
            }
            baseEventResp ?: return@mapNotNull null
            // Builds W through its public constructor that takes a WType. If W lacks one, the
            // outer catch logs the error and skips the event.
            val fu = { e: P ->
              W::class.java.getConstructor(WType::class.java).newInstance(WType(e))
            }
            var isCacheItemNew = false
            // The new item is stored before the update check, so a later event with the same
            // cachePk in this buffer updates it in place.
            val cacheItem = cacheMap[baseEventResp.cachePk()] ?: fu(baseEventResp).also {
              cacheMap[baseEventResp.cachePk()] = it
              isCacheItemNew = true
            }
            // A new item skips checkAndUpdate because it was just built from this event.
            val isUpdate = if (isCacheItemNew) true else cacheItem.checkAndUpdate(baseEventResp)
            logger.warn("isUpdate:$isUpdate")
            if (isUpdate) cacheItem else null
          } catch (e: Throwable) {
            logger.error(e.message.toString(), e)
            null
          }
        }.toSet()
      }

      inline fun <K : EventAction, reified W : BaseWEventResp<P>, reified P : BaseEventResp> defMergeP(
        buffer: List<K?>,
        cacheMap: MutableMap<String, W>
      ): List<P> {
        // Each updated W is unwrapped with asT, so the list follows the set's order with one P per
        // changed cache item.
        return defMergeW<K, W, P>(buffer, cacheMap).map {
          it.asT()
        }.toList()
      }
    }
  }

  data class RsPushBufferMerge<K : EventAction, W, P>(
    val wsRepo: WSRepo,
    val clz: Class<K>,
    val bufferTime: Long,
    val mergeOperator1: (
      (
        buffer: List<K?>, cacheMap: MutableMap<String, W>
      ) -> Set<W>
    )? = null,
    val mergeOperator2: (
      (
        buffer: List<K?>, cacheMap: MutableMap<String, W>
      ) -> List<P>
    )? = null
  ) {
    /**
     * Supplying a single merge function fills mergeOperator2 only.
     */
    constructor(wsRepo: WSRepo, clz: Class<K>, bufferTime: Long, merge: (buffer: List<K?>, cacheMap: MutableMap<String, W>) -> List<P>) :
      this(wsRepo, clz, bufferTime, mergeOperator2 = merge)

    init {
      // At least one operator is required; constructing with both null throws RuntimeException.
      if (mergeOperator1 == null && mergeOperator2 == null) {
        throw RuntimeException("Error parameter")
      }
    }

    fun onEventW(
      restrictLifecycle: Any,
      otherCb: ((Set<W?>) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      val reference = WeakReference(restrictLifecycle)
      // The cache lives as long as this registration, so each event is compared with every earlier
      // event of this registration only, across batches.
      val cacheMap = ConcurrentHashMap<String, W>()
      val buffer = ConcurrentLinkedQueue<K?>()
      val executor = AtomicBoolean(false)
      val lastTime = AtomicLong(0L)
      val function = RepoRsPushBufferMergeOnEventWFunc1Closure(
        buffer,
        executor,
        lastTime,
        this,
        reference,
        cacheMap,
        otherCb
      )
      return Callback.create<K, Any>(clz, restrictLifecycle, function).then { action ->
        wsRepo.onEvent(wsRepo.programWs, action)
      }
    }

    fun <T> onEventW(
      restrictLifecycle: T?,
      sBoundCb: (T.(Set<W?>) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      // Cache, sorted set, flag and timestamp are new for each call, as in the Any variant, but no
      // weak reference is taken.
      val cacheMap = ConcurrentHashMap<String, W>()
      val buffer = ConcurrentSkipListSet<K?>()
      val executor = AtomicBoolean(false)
      val lastTime = AtomicLong(0L)
      val function = RepoRsPushBufferMergeOnEventWFunc2Closure(
        buffer,
        executor,
        lastTime,
        this,
        cacheMap,
        sBoundCb
      )
      return Callback.create<K, T>(clz, restrictLifecycle, sBoundCb = function).then { action ->
        wsRepo.onEvent(wsRepo.programWs, action)
      }
    }

    fun onEventP(
      restrictLifecycle: Any,
      otherCb: ((List<P>) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      // Same per-registration state as onEventW, but the delivery closure hands the handler a
      // List<P> instead of a Set<W?>.
      val reference = WeakReference(restrictLifecycle)
      val cacheMap = ConcurrentHashMap<String, W>()
      val buffer = ConcurrentLinkedQueue<K?>()
      val executor = AtomicBoolean(false)
      val lastTime = AtomicLong(0L)
      val deliverFunction = RepoRsPushBufferMergeOnEventPFunc1Closure(
        buffer,
        executor,
        lastTime,
        this,
        reference,
        cacheMap,
        otherCb
      )
      return Callback.create<K, Any>(clz, restrictLifecycle, deliverFunction).then { action ->
        wsRepo.onEvent(wsRepo.programWs, action)
      }
    }

    fun <T> onEventP(
      restrictLifecycle: T?,
      sBoundCb: (T.(List<P>) -> Unit)? = null
    ): PromiseD<Result<Unit>> {
      // Sorted skip-list buffer, as in the other T-typed variants, with a cache owned by this
      // registration alone.
      val cacheMap = ConcurrentHashMap<String, W>()
      val buffer = ConcurrentSkipListSet<K?>()
      val executor = AtomicBoolean(false)
      val lastTime = AtomicLong(0L)
      val deliverFunction = RepoRsPushBufferMergeOnEventPFunc2Closure(
        buffer,
        executor,
        lastTime,
        this,
        cacheMap,
        sBoundCb
      )
      return Callback.create<K, T>(clz, restrictLifecycle, sBoundCb = deliverFunction).then { action ->
        wsRepo.onEvent(wsRepo.programWs, action)
      }
    }

    companion object {
      val logger: Logger = LoggerFactory.getLogger(this::class.java)
    }
  }

}
