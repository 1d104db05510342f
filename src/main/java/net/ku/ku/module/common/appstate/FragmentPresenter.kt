/*
 * Ties a fragment's lifecycle to a presenter so that lambdas run on the main thread only while the
 * fragment is alive and not yet paused. The presenter observes the fragment's lifecycle, and each
 * event goes through updateLifecycle, which first updates the shared Session and then calls the
 * matching open hook. Session holds the current lifecycle code and a Double token that
 * runOnMainThreadInLifecycle compares against a captured Session before running a lambda. While
 * the app is not in the foreground, lambdas are deferred through a delayed retry or a background
 * job. The fragment is held only through a WeakReference, so each run path checks it for null.
 */
package net.ku.ku.module.common.appstate

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.IntDef
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle.Event.ON_CREATE
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_RESUME
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.util.Random
import kotlin.annotation.AnnotationRetention
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.appstate.AppStateObserver.isApplicationInForeground
import net.ku.ku.module.common.jobScheduler.PromiseD
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class FragmentPresenter<T : Fragment>(fragment: T) : LifecycleObserver {
    val logger: Logger                         = LoggerFactory.getLogger(javaClass)
    /**
     * Main-looper handler used by runOnMainThreadAlways and the delayed retry, so these work
     * whether or not an activity is attached.
     */
    private  val mainThreadHandler             = Handler(Looper.getMainLooper())
    private  val wrFragment                    = WeakReference(fragment)
    private  var wrFragmentAttachContext: WeakReference<Context?> = WeakReference(null)
    private val session = Session(this)
    @FragmentLifecycle
    private var beforeUpdateLifecycle = FragmentLifecycle.UnDefine
    private var fragmentName: String = ""


    class Session<T : Fragment>(
        private var fragmentPresenter : FragmentPresenter<T>
    ) {
        @FragmentLifecycle
        internal var lifecycle : Int      = FragmentLifecycle.UnDefine
        private var isChangeFragment      = false
        private var isPauseButActivityNot = true
        /**
         * The integer part counts fragment changes and the fraction is rerolled; for example 3.42
         * becomes 3.x after update() and 4.x after a paused fragment passes through onAttach and
         * back to an active state.
         */
        internal var session : Double     = Random().nextDouble()

        /**
         * The copy keeps the lifecycle and token of the moment it was made but points at the same
         * presenter, so a later update of the live token makes the two differ.
         */
        constructor(session: Session<T>) : this(session.fragmentPresenter) {
            lifecycle    = session.lifecycle
            this.session = session.session
        }

        fun update() {
            session = session.toInt() + Random().nextDouble()
        }

        fun update(lifecycle: Int) {

            val beforeLifecycle = this.lifecycle
            this.lifecycle = lifecycle

            // A fragment change is a paused or later state (2070 and above) followed by onAttach
            // (2010).
            if( beforeLifecycle >= FragmentLifecycle.onPause &&
                lifecycle == FragmentLifecycle.onAttach
            )
                isChangeFragment = true

            // Codes up to onResume (2060) count as active; the change flag is consumed here, so
            // the integer part grows once per change.
            if( lifecycle <= FragmentLifecycle.onResume ){
                if( isChangeFragment )
                    session = session.toInt() + 1 + Random().nextDouble()

                isChangeFragment      = false
                isPauseButActivityNot = true
            }else if( lifecycle == FragmentLifecycle.onPause ){

                isPauseButActivityNot = AppStateObserver.isActivityPaused(
                    fragmentPresenter.getAttachContext<Activity?>()?.javaClass)
            }
        }
    }

    @IntDef(FragmentLifecycle.UnDefine,
        FragmentLifecycle.onAttach, FragmentLifecycle.onCreate, FragmentLifecycle.onCreateView,
        FragmentLifecycle.onActivityCreated, FragmentLifecycle.onStart, FragmentLifecycle.onResume,
        FragmentLifecycle.onPause, FragmentLifecycle.onStop, FragmentLifecycle.onDestroyView,
        FragmentLifecycle.onDestroy, FragmentLifecycle.onDetach)
    @Retention(AnnotationRetention.SOURCE)
    annotation class FragmentLifecycle {
        companion object {
            /**
             * Codes rise in steps of 10 in callback order, so a test such as lifecycle < onPause
             * means UnDefine through onResume.
             */
            const val UnDefine          = 2000
            const val onAttach          = 2010
            const val onCreate          = 2020
            const val onCreateView      = 2030
            const val onActivityCreated = 2040
            const val onStart           = 2050
            const val onResume          = 2060
            const val onPause           = 2070
            const val onStop            = 2080
            const val onDestroyView     = 2090
            const val onDestroy         = 2100
            const val onDetach          = 2110
        }
    }
    /**
     * Each read of wrapper builds a new Wrapper around the same Session object and weak reference,
     * so it reflects the live lifecycle rather than a snapshot.
     */
    data class Wrapper<T: Fragment>(val session: Session<T>, val wrContext: WeakReference<T>) {
        @JvmName("sessionOf") fun getSession() = session
    }
    val wrapper get() = Wrapper(session, wrFragment)
    @JvmName("wrapperOf") fun getWrapper() = wrapper

    init {
        try {
            // Reads the first type argument of the direct generic superclass, so a subclass
            // declared as FragmentPresenter<SomeFragment> yields SomeFragment; when the superclass
            // is not parameterized, the cast throws, the error is swallowed and the name stays
            // empty.
            fragmentName = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0].let{ it as Class<*> }.simpleName
        } catch (e: Throwable) {
        }
    }

    open fun onCreate()          {}
    open fun onCreateView()      {}
    open fun onActivityCreated() {}
    open fun onStart()           {}
    open fun onResume()          {}
    open fun onPause()           {}
    open fun onStop()            {}
    open fun onDestroy()         {}

    fun fragment() = wrFragment.get()?.let{ it }

    @OnLifecycleEvent(ON_CREATE)
    fun _onCreate() = updateLifecycle(FragmentLifecycle.onCreate)

    @OnLifecycleEvent(ON_START)
    fun _onStart() = updateLifecycle(FragmentLifecycle.onStart)

    @OnLifecycleEvent(ON_RESUME)
    fun _onResume() = updateLifecycle(FragmentLifecycle.onResume)

    @OnLifecycleEvent(ON_PAUSE)
    fun _onPause() = updateLifecycle(FragmentLifecycle.onPause)

    @OnLifecycleEvent(ON_STOP)
    fun _onStop() = updateLifecycle(FragmentLifecycle.onStop)

    @OnLifecycleEvent(ON_DESTROY)
    fun _onDestroy() {

        updateLifecycle(FragmentLifecycle.onDestroy)

        PromiseD.of {
            // 在主執行緒上將此 observer 從 fragment 的 lifecycle 移除
            withContext(Dispatchers.Main) {
                fragment()?.lifecycle?.removeObserver(this@FragmentPresenter)
            }
        }
    }

    /**
     * Suppresses updateLifecycle calls with this code until a call with a different code is
     * accepted.
     */
    @Synchronized
    internal fun prepareUpdateLifecycle(newLifecycle: Int){


        if( newLifecycle != beforeUpdateLifecycle ){
            beforeUpdateLifecycle = newLifecycle
        }
    }

    @Synchronized
    internal fun updateLifecycle(newLifecycle: Int){
        // For example, prepareUpdateLifecycle(onResume) followed by _onResume skips both the
        // session update and the onResume hook.
        if( newLifecycle != beforeUpdateLifecycle ){
            logger.debug("{} {}", this, lifecycleName(newLifecycle))

            // 要在呼叫生命週期前就先更新好，避免其中有用到 session 的狀況
            session.update(newLifecycle)
            // Clears the armed value so that a later repeat of the same code is processed.
            beforeUpdateLifecycle = FragmentLifecycle.UnDefine

            // Exceptions from subclass hooks are logged and not rethrown; codes without a hook
            // here, such as onAttach, still update the session.
            runCatching {
                when(newLifecycle){
                    FragmentLifecycle.onCreate      -> onCreate()
                    FragmentLifecycle.onCreateView  -> onCreateView()
                    FragmentLifecycle.onActivityCreated -> onActivityCreated()
                    FragmentLifecycle.onStart       -> onStart()
                    FragmentLifecycle.onResume      -> onResume()
                    FragmentLifecycle.onPause       -> onPause()
                    FragmentLifecycle.onStop        -> onStop()
                    FragmentLifecycle.onDestroy     -> onDestroy()
                }
            }.onFailure {
                logger.error("occurs error", it)
            }
        }
    }

    // 可能會用到的 Context (記住 Context 物件會有記憶體洩漏的風險)
    fun <A : Activity?> getAttachContext() =
        fragment()?.activity as? A

    @JvmOverloads
    fun runOnMainThreadInLifecycle(
        lambda           : () -> Unit,
        startSession     : Session<T> = session
    ) : FragmentPresenter<T> {

        logger.debug("wrapper:{}. Fragment:{} lifecycle is {}.",
            lifecycleName(wrapper.session.lifecycle),
            fragmentName,
            lifecycleName(session.lifecycle))

        // One Wrapper serves both the checks and the posted block; its session is the live
        // Session, so the inner check sees lifecycle changes made before the block runs.
        val wrapper = wrapper

        // Three outcomes: in the foreground with a live, pre-pause fragment the lambda is posted
        // to the activity's UI thread; in the foreground otherwise it is logged and dropped; in
        // the background it is deferred through the delayed path.
        if(isApplicationInForeground() &&
            wrapper.wrContext.get() != null &&
            wrapper.session.lifecycle < FragmentLifecycle.onPause){

            // If the fragment has no activity, nothing is posted and the lambda is dropped without
            // a log.
            getAttachContext<Activity?>()?.runOnUiThread {
                runCatching {
                    if( isApplicationInForeground() ){
                        // State can change between posting and running, so everything is checked
                        // again here; the token test fails once the live token differs from the
                        // one held by startSession.
                        if( startSession.session == session.session &&
                            wrapper.wrContext.get() != null &&
                            wrapper.session.lifecycle < FragmentLifecycle.onPause ){

                            lambda.invoke()
                        }else
                            logger.debug("Not do the Action. Fragment:{} lifecycle is {}(ss:{}, es:{}), isApplicationInForeground: {}.",
                                fragmentName,
                                lifecycleName(wrapper.session.lifecycle),
                                startSession.session,
                                session.session,
                                isApplicationInForeground())
                    }else{

                        // The app left the foreground between posting and running, so the lambda
                        // is retried later with the same startSession.
                        runOnMainThreadInLifecycleByDelay(lambda, startSession)
                    }
                }.onFailure {

                    logger.error("Fragment:{} presenter call on UI Thread error! Please checkout!", fragmentName, it)
                }
            }
        }else if( isApplicationInForeground() )
            logger.debug("Not do the Action. Fragment:{} lifecycle is {}.",
                fragmentName,
                lifecycleName(session.lifecycle))
        else
            runOnMainThreadInLifecycleByDelay(lambda, startSession)

        return this
    }

    /**
     * Posts without any lifecycle or foreground check; a null runnable is ignored, and the Boolean
     * returned by post is discarded.
     */
    fun runOnMainThreadAlways(runnable: Runnable?): FragmentPresenter<T> {

        if( runnable == null )
            return this

        return mainThreadHandler.post {
            runCatching {
                runnable.run()
            }.onFailure {

                logger.error("Fragment:{} presenter call on UI Thread error! Please checkout!", fragmentName, it)
            }
        }.let{ this }
    }

    private fun runOnMainThreadInLifecycleByDelay(
        lambda           : () -> Unit,
        startSession     : Session<T> = session
    ) {
        // After AppStateObserver.DELAYTIME_EXECUTEONPAUSE, the lambda either goes through the full
        // foreground path again or is handed to AppBackgroundObserver.addJob, with the token and
        // lifecycle checks made when that job runs.
        mainThreadHandler.postDelayed({
            if( isApplicationInForeground() ){

                runOnMainThreadInLifecycle(lambda, startSession)

            }else{

                AppBackgroundObserver.addJob {

                    val wrapper = wrapper

                    if(startSession.session == session.session &&
                       wrapper.wrContext.get() != null &&
                       wrapper.session.lifecycle < FragmentLifecycle.onPause) {

                        lambda()
                    }else
                        logger.debug("Not do the Action. Fragment:{} lifecycle is {} when saveJob(ss:{}, es:{}).",
                            fragmentName,
                            lifecycleName(wrapper.session.lifecycle),
                            startSession.session,
                            session.session)
                }
            }
        }, AppStateObserver.DELAYTIME_EXECUTEONPAUSE)
    }

    /**
     * Used only for logging; UnDefine and any unknown code fall to the else branch.
     */
    private fun lifecycleName(lifecycle: Int): String {

        return when( lifecycle ){
            FragmentLifecycle.onAttach ->"onAttach"
            FragmentLifecycle.onCreate ->"onCreate"
            FragmentLifecycle.onCreateView ->"onCreateView"
            FragmentLifecycle.onActivityCreated ->"onActivityCreated"
            FragmentLifecycle.onStart ->"onStart"
            FragmentLifecycle.onResume ->"onResume"
            FragmentLifecycle.onPause ->"onPause"
            FragmentLifecycle.onStop ->"onStop"
            FragmentLifecycle.onDestroyView ->"onDestroyView"
            FragmentLifecycle.onDestroy ->"onDestroy"
            FragmentLifecycle.onDetach ->"onDetach"
            else -> "UnDefine"
        }
    }

}
