/*
 * Base presenter tied weakly to one Activity that advances its own lifecycle state as callbacks
 * arrive and runs UI work only while that Activity is still visible and unchanged. Each lifecycle
 * event arrives as a prepare/update pair, which updates the Session and then calls the matching
 * open hook. activityCall checks foreground state, the weak Activity and the Session lifecycle,
 * then checks them again on the UI thread. In the background the work is retried after a delay or
 * handed to AppBackgroundObserver.
 */
package net.ku.ku.module.common.appstate

import android.app.Activity
import android.os.Handler
import android.os.Looper

import androidx.annotation.IntDef

import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.util.Random

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * @param T Activity 的型別
 * @property activity 取得 Activity鎖定實體
 * @property session 目前擁有的的 Activity Session
 */
@Suppress("UNCHECKED_CAST", "unused", "MemberVisibilityCanBePrivate")
abstract class ActivityPresenter<T : Activity> constructor(activity: T) {

    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /** 存取 Activity 環境 */
    private val baseContext = WeakReference(activity)
    /** 當前session */
    private val session = Session(this)
    /** 假如後續的生命週期有進行變更，那暫存的生命週期會不一致，一律暫存為unDefine */
    @ActivityLifecycle
    private var beforeUpdateLifecycle = ActivityLifecycle.UnDefine


    // 幫 Activity Log 阿魯巴的
    private var activityName: String = ""

    /**
     * Used by activityCallAlways and activityCallByDelay to post onto the main thread without
     * going through the Activity.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    init {
        // Reads the Activity type from the first type argument of the direct superclass; if the
        // subclass is generic or extends another subclass, the cast fails, the error is swallowed
        // and activityName stays empty, which affects only log text.
        try {
            val presenterClass = javaClass.genericSuperclass as ParameterizedType
            val cls = presenterClass.actualTypeArguments[0]
            activityName = (cls as Class<*>).simpleName
        }catch (ignore: Throwable){
        }
    }

    /**
     * 取得Activity Session 檢查碼
     * */
    private fun getWrapper(): Wrapper<T> {
        // Pairs the live Session object, not a copy, with the weak Activity reference, so
        // lifecycle reads through a Wrapper always see the current state.
        return Wrapper(session, baseContext)
    }

    /**
     * 取得Activity實體
     * */
    fun activity(): T? = baseContext.get()

    /**
     * 檢查Activity的生命週期 是否要銷毀, 此方法會發生在 [updateLifecycle]檢查通過後。
     * */
    private fun _onDestroy(){
        onDestroy()
        // Clearing after the hook lets onDestroy still reach the Activity; afterwards activity()
        // returns null.
        baseContext.clear()
    }

    /**
     * 準備變更的Lifecycle
     * */
    @Synchronized
    internal fun prepareUpdateLifecycle(@ActivityLifecycle newLifecycle: Int){
        if (newLifecycle != beforeUpdateLifecycle){
            beforeUpdateLifecycle = newLifecycle
        }
    }

    /**
     * 只要有觸發生命週期變更，就進行此方法
     * */
    @Synchronized
    internal fun updateLifecycle(@ActivityLifecycle newLifecycle: Int){
        // Only a lifecycle matching the prepared one is applied; any other value is ignored and
        // leaves the prepared value in place.
        if (newLifecycle == beforeUpdateLifecycle){
            session.update(newLifecycle)
            // Reset so that a repeated updateLifecycle without a new prepare does nothing.
            beforeUpdateLifecycle = ActivityLifecycle.UnDefine

            // UnDefine has no branch, so it updates the Session but calls no hook.
            when(newLifecycle){
                ActivityLifecycle.onCreate -> {
                    onCreate()
                }
                ActivityLifecycle.onStart -> {
                    onStart()
                }
                ActivityLifecycle.onResume -> {
                    onResume()
                }
                ActivityLifecycle.onPause -> {
                    onPause()
                }
                ActivityLifecycle.onStop -> {
                    onStop()
                }
                ActivityLifecycle.onDestroy -> {
                    _onDestroy()
                }
            }
        }
    }

    /**
     * 呼叫於 onCreate Lifecycle 之後執行
     * */
    open fun onCreate(){

    }

    /**
     * 呼叫於 onStart Lifecycle 之後執行
     * */
    open fun onStart(){

    }

    /**
     * 呼叫於 onResume Lifecycle 之後執行
     * */
    open fun onResume(){

    }

    /**
     * 呼叫於 onPause Lifecycle 之後執行
     * */
    open fun onPause(){

    }

    /**
     * 呼叫於 onStop Lifecycle 之後執行
     * */
    open fun onStop(){

    }

    /**
     * 呼叫於 onDestroy Lifecycle 之後執行
     * */
    open fun onDestroy(){

    }

    /**
     * 主動在 UIThread 上執行將要進行的工作，後續會判斷Activity生命週期是否適合呼叫
     * @param lambda 要執行的工作，會在 run UIThread上執行
     * @param startSession 開始排程工作時，Activity所屬的Session
     * */
    @JvmOverloads
    fun activityCall(lambda: () -> Unit, startSession: Session<T> = session): ActivityPresenter<T> {
        val wrapperStart = getWrapper()

        logger.debug("isApplicationInForeground:{} {}:{} lifecycle is {}.",
            AppStateObserver.isApplicationInForeground(), activityName, wrapperStart.wrContext.get(), lifecycleName(session.lifecycle))
        // Lifecycle values rise in callback order, so below onPause means created, started or
        // resumed, and UnDefine (1000) also passes; e.g. onResume 1030 passes, onStop 1050 does
        // not.
        if (!AppStateObserver.isApplicationInForeground() || wrapperStart.wrContext.get() == null || wrapperStart.session.lifecycle >= ActivityLifecycle.onPause){
            // Work is deferred while the app is in the background, but in the foreground work for
            // a gone or paused Activity is dropped with only a log line.
            if (!AppStateObserver.isApplicationInForeground()) {
                activityCallByDelay(lambda, startSession)
            }else{
                logger.debug("Not do the Action. Activity:{} lifecycle is {}.", activityName, lifecycleName(session.lifecycle))
            }
            return this
        }

        val act = wrapperStart.wrContext.get()
        // State can change before the UI thread runs this, so every check is repeated here.
        act?.runOnUiThread {
            // Any Throwable from the checks or the work is caught and logged, so it never reaches
            // the UI thread's looper.
            try {
                if (AppStateObserver.isApplicationInForeground()) {
                    val wrapperNow = getWrapper()
                    // With the default startSession, which is the live Session itself, this always
                    // matches; only a copy made with the Session copy constructor keeps the
                    // earlier number.
                    val sessionEqual = (startSession.session == session.session)

                    if (sessionEqual && wrapperNow.wrContext.get() != null && wrapperNow.session.lifecycle < ActivityLifecycle.onPause) {
                        lambda()
                    }else{
                        logger.debug("Not do the Action. Activity:{} lifecycle is {}(ss:{}, es:{}), isApplicationInForeground: {}.", activityName, lifecycleName(wrapperNow.session.lifecycle), startSession.session, session.session, AppStateObserver.isApplicationInForeground())
                    }
                }else{
                    activityCallByDelay(lambda, startSession)
                }

            } catch(t: Throwable) {
                logger.error("Activity:{} presenter call on UI Thread error! Please checkout!", activityName, t)
            }
        }
        return this
    }

    /** The same call with the work given as a trailing lambda. */
    fun activityCall(startSession: Session<T> = session, lambda: () -> Unit) = activityCall(lambda, startSession)

    /**
     * 主動在 UIThread 上執行將要進行的工作，無論後續的生命週期狀況皆會觸發。請特別小心使用
     * @param runnable 要執行的工作，會在 run UIThread上執行
     * */
    fun activityCallAlways(runnable: Runnable?): ActivityPresenter<T> {
        // A null runnable is accepted and ignored.
        if (runnable == null) return this

        // Posted without any foreground, Activity or Session check, so it also runs after the
        // Activity is paused or destroyed.
        mainThreadHandler.post {
            try {
                runnable.run()
            } catch(t: Throwable) {
                logger.error("Activity:{} presenter call on UI Thread error! Please checkout!", activityName, t)
            }
        }

        return this
    }
    /**
     *
     * Caution: now no bind life for the Delay Job Class!
     * */
    private fun activityCallByDelay(lambda: () -> Unit, startSession: Session<T>){
        // Waits AppStateObserver.DELAYTIME_EXECUTEONPAUSE milliseconds before deciding, which
        // gives the app a chance to return to the foreground.
        mainThreadHandler.postDelayed(
            {
                // If the app is still in the background, the work is queued with
                // AppBackgroundObserver, and it runs later only if the session number and
                // lifecycle checks still pass at that time.
                if (!AppStateObserver.isApplicationInForeground()){
                    AppBackgroundObserver.addJob {
                        val wrapper = getWrapper()
                        val byPass = (startSession.session == session.session)
                        if (byPass && wrapper.wrContext.get() != null && wrapper.session.lifecycle < ActivityLifecycle.onPause){
                            lambda()
                        }else{
                            logger.debug("Not do the Action. Activity:{} lifecycle is {} when saveJob(ss:{}, es:{}).", activityName, lifecycleName(wrapper.session.lifecycle), startSession.session, session.session)
                        }
                    }
                }else{
                    // Back in the foreground, activityCall runs its full checks and posts the work
                    // to the UI thread if they pass.
                    activityCall(lambda, startSession)
                }
            },
            AppStateObserver.DELAYTIME_EXECUTEONPAUSE
        )
    }

    /**
     * Activity 生命歷程定義表
     */
    @IntDef(ActivityLifecycle.UnDefine, ActivityLifecycle.onCreate, ActivityLifecycle.onDestroy, ActivityLifecycle.onPause, ActivityLifecycle.onResume, ActivityLifecycle.onStart, ActivityLifecycle.onStop)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ActivityLifecycle {
        companion object{
            /**
             * Spaced by ten in callback order so that stages can be compared with < and >=;
             * UnDefine sits below onCreate.
             */
            const val UnDefine = 1000
            const val onCreate = 1010
            const val onStart = 1020
            const val onResume = 1030
            const val onPause = 1040
            const val onStop = 1050
            const val onDestroy = 1060
        }
    }

    /**
     * 取出Activity的生命狀態
     * */
    private fun lifecycleName(lifecycle: Int): String{
        return when(lifecycle){
            ActivityLifecycle.onCreate -> "onCreate"
            ActivityLifecycle.onStart -> "onStart"
            ActivityLifecycle.onResume -> "onResume"
            ActivityLifecycle.onPause -> "onPause"
            ActivityLifecycle.onStop -> "onStop"
            ActivityLifecycle.onDestroy -> "onDestroy"
            else -> "UnDefine"
        }
    }

    /**
     * Activity 狀況
     *
     * @property lifecycle 返回Activity生命週期(例如:1010~1060)
     * @property session Activity Session，透過檢查Activity Session，可以確認Activity是否已經重建。
     */
    class Session<T : Activity>(private val activityPresenter: ActivityPresenter<T>){
        /** 是否完成離開 Activity */
        private var wasActivityOnPause = false
        /** Activity 生命週期 */
        @ActivityLifecycle
        internal var lifecycle = ActivityLifecycle.UnDefine
        /** 產生session */
        internal var session = Random().nextDouble()

        /**
         * Stores the new stage; on onCreate, onStart, onResume or UnDefine after a pause confirmed
         * by AppStateObserver, it gives the session a new number, while onStop and onDestroy leave
         * the pause flag alone.
         */
        fun update(newLifeCycle: Int){
            lifecycle = newLifeCycle
            if (newLifeCycle <= ActivityLifecycle.onResume){
                if (wasActivityOnPause) {
                    // 重建
                    val number: Int = session.toInt() + 1
                    // The integer part counts renewals and the fraction is fresh randomness, e.g.
                    // 0.42 becomes 1 plus a new fraction such as 1.87, then 2.xx.
                    session = number + Random().nextDouble()
                }
                wasActivityOnPause = false
            }else if (newLifeCycle == ActivityLifecycle.onPause){
                // The Activity may already be gone, in which case a null class is passed to
                // AppStateObserver.
                val activity = activityPresenter.baseContext.get()
                wasActivityOnPause = AppStateObserver.isActivityPaused(activity?.javaClass)
            }
        }

        // 複製解構
        constructor(session: Session<T>): this(session.activityPresenter){
            // Copies the stage and number but not the pause flag, which gives a snapshot whose
            // number stays fixed when the original renews; that snapshot is what lets activityCall
            // detect a renewal.
            this.lifecycle = session.lifecycle
            this.session = session.session
        }
    }

    /**
     * 呼叫者解構資訊
     *
     * @param T Presenter基底的Activity型別
     */
    data class Wrapper<T: Activity>(val session: Session<T>, val wrContext: WeakReference<T>)
}
