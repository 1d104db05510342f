/*
 * Tracks fragment navigation for one FragmentManager with its own records instead of the manager's
 * back stack. A Stack of FragmentState entries is the back stack, and a ten-slot array holds the
 * most recently shown fragments, newest in the last slot. changeFragment and addFragment commit a
 * transaction and record the new state. pop and pop2top rebuild an earlier fragment from its
 * stored state and replace it back in. Both records are written to a Bundle in onSaveInstanceState
 * and read back in onRestoreInstanceState, so navigation can be restored after the system destroys
 * the activity.
 */
package net.ku.ku.module.common.fragmentHelper

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.appstate.IFragmentPresenterDelegate
import net.ku.ku.module.common.jobScheduler.PromiseD
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * 用來管理Fragment的類，特別針對跟導航需求有關的功能
 * 畫面切換、Push...
 * 利用Stack管理Fragment，讓FragmentManager.backStackEntryCount會因OS回收而被清掉的情況，可以對其控管
 * 紀錄前10次Fragment的順序
 * */
class FragmentHelper(val fragmentManager: FragmentManager) {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /**
     * Bundle keys for the two records; onSaveInstanceState and onRestoreInstanceState must use the
     * same keys.
     */
    private val tag_history = "tag_history"
    private val tag_backStack = "tag_backStack"
    /**
     * Index 9 is the current fragment and lower indexes are older. Slots stay null until that many
     * fragments have been shown, so currentFragment() returns null before the first navigation.
     */
    private val history = arrayOfNulls<FragmentState?>(10)
    /**
     * Only entries pushed here can be returned to by pop. The bottom entry is the root that
     * pop2top keeps.
     */
    private val backStack = Stack<FragmentState>()

    @Synchronized
    private fun addHistory(fragmentState: FragmentState) {
        // Shifts every slot one step toward index 0, dropping the oldest, then writes the new
        // state into the last slot. For example, [A..J] plus K gives [B..K]. Entries are not
        // de-duplicated.
        val lastIndex = history.lastIndex
        for (i in 0 until lastIndex) {
            history[i] = history[i + 1]
        }
        history[history.lastIndex] = fragmentState
    }

    /**
     * Passes -1 for all four animations, which replaceFragment treats as no custom animation when
     * this entry is later shown.
     */
    fun addToBackStackOnly(containerViewId: Int, clz: Class<out Fragment?>, fragmentArgs: Bundle?, fragmentTag: String) {
        addToBackStackOnly(containerViewId, clz, fragmentArgs, fragmentTag, -1, -1, -1, -1)
    }

    /**
     * Only pushes a state built from a class and its arguments, with no transaction and no history
     * write. No fragment exists for the entry until pop or pop2top falls back to newFragment() on
     * it.
     */
    @Synchronized
    fun addToBackStackOnly(containerViewId: Int, clz: Class<out Fragment?>, fragmentArgs: Bundle?, fragmentTag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        val state = FragmentState(clz, containerViewId, fragmentTag, fragmentArgs)
        state.enter = enter
        state.exit = exit
        state.popEnter = popEnter
        state.popExit = popExit
        backStack.push(state)
    }

    fun changeFragment(containerViewId: Int, fragment: Fragment, addToBackStack: Boolean, fragmentTag: String) {
        changeFragment(containerViewId, fragment, addToBackStack, fragmentTag, -1, -1, -1, -1)
    }

    /**
     * History is updated even when addToBackStack is false, so the fragment becomes current but
     * pop can never return to it.
     */
    @Synchronized
    fun changeFragment(containerViewId: Int, fragment: Fragment, addToBackStack: Boolean, fragmentTag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        val state = FragmentState(fragment, containerViewId, fragmentTag)
        state.enter = enter
        state.exit = exit
        state.popEnter = popEnter
        state.popExit = popExit
        replaceFragment(containerViewId, fragment, enter, exit, popEnter, popExit)
        if (addToBackStack) backStack.push(state)
        addHistory(state)
        logger.debug("currentFragment:{}", state.clz.simpleName)
    }

    /**
     * Unlike changeFragment, the existing fragment stays in the container, and
     * addObserverLifecycle is not called.
     */
    @Synchronized
    fun addFragment(containerViewId: Int, fragment: Fragment, addToBackStack: Boolean, fragmentTag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        val state = FragmentState(fragment, containerViewId, fragmentTag)
        state.enter = enter
        state.exit = exit
        state.popEnter = popEnter
        state.popExit = popExit
        fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit)
        fragmentTransaction.add(containerViewId, fragment)
            .commit()
        if (addToBackStack) backStack.push(state)
        addHistory(state)
        logger.debug("currentFragment:{}", state.clz.simpleName)
    }

    /**
     * Registers presenter delegates, then commits, applying animations only when none of the four
     * is -1. If the commit throws, it retries with commitAllowingStateLoss and only enter and
     * exit. A second failure is swallowed, and the caller still records the state.
     */
    private fun replaceFragment(containerViewId: Int, fragment: Fragment, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        addObserverLifecycle(fragment)
        try {
            val fragmentTransaction = fragmentManager.beginTransaction()
            if (-1 != enter && -1 != exit && -1 != popEnter && -1 != popExit) {
                fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit)
            }
            fragmentTransaction.replace(containerViewId, fragment)
                .commit()
        } catch (e: Throwable) {
            logger.warn("Fragment may called onSaveInstanceState.", e)
            try {
                val fragmentTransaction = fragmentManager.beginTransaction()
                if (-1 != enter && -1 != exit) {
                    fragmentTransaction.setCustomAnimations(enter, exit)
                }
                fragmentTransaction.replace(containerViewId, fragment)
                    .commitAllowingStateLoss()
            } catch (_: Throwable) {
            }
        }
    }

    fun pop() {
        pop(-1, -1, -1, -1)
    }

    /**
     * Drops the top entry and shows the one now on top, so [A,B,C] becomes [A,B] and B is replaced
     * in. With one or zero entries nothing changes, so the root is never popped.
     */
    @Synchronized
    fun pop(enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        var preFragmentState: FragmentState? = null

        logger.debug("backStack.size:{}", backStack.size)
        val backStackSize = backStack.size
        if (backStackSize > 1) {
            backStack.pop()
            preFragmentState = backStack.peek()
        }
        if (preFragmentState != null) {
            // Reuses the live instance if the weak reference still holds it, otherwise builds a
            // new one from the stored state.
            val fragment = preFragmentState.wrFragment.get()?: preFragmentState.newFragment()
            replaceFragment(preFragmentState.mContainerViewId, fragment, enter, exit, popEnter, popExit)
            // Caches the rebuilt instance only when the reference had been cleared, so later pops
            // reuse the fragment just committed.
            if (null == preFragmentState.wrFragment.get()){
                preFragmentState.wrFragment = WeakReference(fragment)
            }
            addHistory(preFragmentState)
            logger.debug("currentFragment:{}", preFragmentState.clz.simpleName)
        }
    }

    fun pop2top() {
        pop2top(-1, -1, -1, -1)
    }

    /**
     * Keeps only the bottom entry and shows it, so [A,B,C] becomes [A]. With a single entry it
     * returns without a transaction.
     */
    @Synchronized
    fun pop2top(enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        var preFragmentState: FragmentState? = null

        logger.debug("backStack.size:{}", backStack.size)
        val backStackSize = backStack.size
        if (backStackSize > 1) {
            preFragmentState = backStack.firstElement()
            backStack.clear()
            backStack.add(preFragmentState)
        }

        if (preFragmentState != null) {
            val fragment = preFragmentState.wrFragment.get()?: preFragmentState.newFragment()
            replaceFragment(preFragmentState.mContainerViewId, fragment, enter, exit, popEnter, popExit)
            if (null == preFragmentState.wrFragment.get()){
                preFragmentState.wrFragment = WeakReference(fragment)
            }
            addHistory(preFragmentState)
            logger.debug("currentFragment:{}", preFragmentState.clz.simpleName)
        }
    }

    /**
     * Detaches and reattaches the fragment that history marks as current, which rebuilds its view
     * in place. It does nothing if history is empty or the weak reference was cleared. On failure
     * it retries without animations using commitAllowingStateLoss.
     */
    @Synchronized
    fun reAttachCurrentFragment(anim: Boolean = true) {
        val currentFragmentState = currentFragment()
        runCatching {
            val fragment = currentFragmentState?.wrFragment?.get()
            if (currentFragmentState != null && fragment != null) {
                val fragmentTransaction = fragmentManager.beginTransaction()
                if (anim) {
                    // Stored animations are applied only when all four were set, and never when
                    // anim is false.
                    if (-1 != currentFragmentState.enter &&
                        -1 != currentFragmentState.exit &&
                        -1 != currentFragmentState.popEnter &&
                        -1 != currentFragmentState.popExit) {
                        fragmentTransaction.setCustomAnimations(
                            currentFragmentState.enter,
                            currentFragmentState.exit,
                            currentFragmentState.popEnter,
                            currentFragmentState.popExit
                        )
                    }
                }
                fragmentTransaction
                    .detach(fragment)
                    .attach(fragment)
                    .commit()
            }
        }.onFailure {
            logger.warn("Fragment may called onSaveInstanceState.", it)
            kotlin.runCatching {
                val fragment = currentFragmentState?.wrFragment?.get()
                if (currentFragmentState != null && fragment != null) {
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction
                        .detach(fragment)
                        .attach(fragment)
                        .commitAllowingStateLoss()
                }
            }.onSuccess {
                logger.debug("reAttachCurrentFragment:{}", currentFragmentState?.clz?.simpleName)
            }
        }.onSuccess {
            logger.debug("reAttachCurrentFragment:{}", currentFragmentState?.clz?.simpleName)
        }
    }

    /**
     * Only the stack is cleared. History keeps its entries, so currentFragment() still reports the
     * last shown fragment.
     */
    @Synchronized
    fun clearBackStack() {
        backStack.clear()
    }

    fun backStackSize(): Int {
        return backStack.size
    }

    /**
     * History is saved as a Parcelable array, including its null slots. The Stack itself is saved
     * as a Serializable.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArray(tag_history, history)
        outState.putSerializable(tag_backStack, backStack)
    }

    /**
     * Copies saved history slot by slot into the ten-slot array. Restored stack entries are
     * appended to whatever backStack already holds, and any exception from addAll is swallowed.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.getParcelableArray(tag_history)?.let {
            for (i in history.indices) {
                history[i] = it[i] as FragmentState?
            }
        }
        val tmp = savedInstanceState.getSerializable(tag_backStack)
        if (tmp is List<*>) {
            runCatching {
                @Suppress("UNCHECKED_CAST")
                backStack.addAll(tmp as Collection<FragmentState>)
            }.onFailure {
                //避免backStack有非FragmentState導致的錯誤
            }
        }
    }

    /**
     * Reads the newest history slot, not the top of backStack, so it includes fragments shown
     * without addToBackStack.
     */
    fun currentFragment(): FragmentState? {
        return history.last()
    }

    /**
     * Returns the entry under the top of backStack, which is the one pop would show. For [A,B,C]
     * it returns B; with fewer than two entries it returns null.
     */
    fun preFragment(): FragmentState? {
        return if (backStack.size >= 2) {
            backStack[backStack.size - 2]
        } else {
            null
        }
    }

    /**
     * Returns false while history is still empty, because the null slot's tag never equals a
     * non-null String.
     */
    fun equal2CurrentFragment(fragmentTag: String): Boolean {
        return history.last()?.tag == fragmentTag
    }

    /**
     * Logs history oldest first, with empty slots as null, then the stack from bottom to top. Each
     * deleteCharAt drops the trailing comma before the closing bracket.
     */
    @Synchronized
    fun dump() {
        val strBuilder = StringBuilder()
        strBuilder.append("history[")
        for (ele in history) {
            strBuilder.append(ele.toString())
            strBuilder.append(",")
        }
        strBuilder.deleteCharAt(strBuilder.lastIndex).append("]")
        strBuilder.append(", backStack[")
        for (ele in backStack) {
            strBuilder.append(ele.toString())
            strBuilder.append(",")
        }
        strBuilder.deleteCharAt(strBuilder.lastIndex).append("]")
        logger.debug(strBuilder.toString())
    }

    /**
     * For fragments implementing IFragmentPresenterDelegate, hands PromiseD.of a block that
     * switches to Dispatchers.Main. The block adds each delegate as a lifecycle observer of the
     * fragment it reports, skipping delegates whose fragment() or lifecycle is null.
     */
    protected fun addObserverLifecycle(fragment: Fragment) {
        if(fragment is IFragmentPresenterDelegate) {
            PromiseD.of {
                withContext(Dispatchers.Main) {
                    fragment.getFragmentPresenterDelegates()?.let {
                        it.forEach { fragDelegate->
                            fragDelegate.fragment()?.lifecycle?.addObserver(fragDelegate)
                        }

                    }
                }
            }
        }
    }
}
