/*
 * Keeps the views shown in one container in step with a stack of ViewState entries, whose top is
 * always the entry for the view now displayed. changeView puts a view into the container and
 * pushes its entry or replaces the top entry; popView and popViewWithElse go back one entry.
 * Entries hold the view only weakly, with its tag and data, so a view that has been collected can
 * be rebuilt through getViewFromTag. reloadCurrentView, stopCurrentView and the checkOnBack
 * overloads restore or clear the container from the stack.
 */
package net.ku.sm.util

import android.view.View
import android.widget.FrameLayout
import java.lang.ref.WeakReference
import java.util.Stack
import net.ku.sm.util.extensions.ViewGroupExtensions.Companion.getCurrentView
import net.ku.sm.util.extensions.ViewGroupExtensions.Companion.getViewFromTag
import net.ku.sm.util.extensions.ViewGroupExtensions.Companion.removeAll
import net.ku.sm.util.extensions.ViewGroupExtensions.Companion.replaceView
import net.ku.sm.value.LiveTag
import net.ku.sm.value.ViewState

/**
 * 最重要的View維護
 */
class ViewChangeHelper(val container:FrameLayout) {

    //串列返回
    private val backStack = Stack<ViewState>()

    /**
     * Pushes without touching the container, so the caller must already have shown that view.
     */
    fun addTopBackStack(viewState: ViewState) {
        backStack.add(viewState)
    }

    /**
     * Nothing is pushed if no view can be built for the tag.
     */
    fun addTopBackStack(@LiveTag tag: String, data: Any? = null) {
        val view = container.getViewFromTag(tag, data) ?: return
        addTopBackStack(ViewState(WeakReference(view), tag, data))
    }

    /**
     * Returns false and leaves stack and container unchanged when no view exists for the tag.
     */
    fun changeView(@LiveTag tag: String, addToBackStack: Boolean, data: Any? = null): Boolean {
        MxIO.logger.info("changeView tag: $tag, addToBackStack: $addToBackStack")
        val view = container.getViewFromTag(tag, data) ?: return false
        changeView(view, tag, addToBackStack, data)
        return true
    }

    /**
     * Example: with stack [A, B], changeView(C, false) gives [A, C] and changeView(C, true) gives
     * [A, B, C]; on an empty stack both give [C].
     */
    fun changeView(view:View, @LiveTag tag: String, addToBackStack: Boolean, data: Any? = null) {
        MxIO.logger.info("changeView tag: $tag, addToBackStack: $addToBackStack")
        val viewState = ViewState(WeakReference(view), tag, data)
        container.replaceView(view) //replace整體畫面
            .also {
                when {
                    addToBackStack -> {
                        //有加入back stack就不用管
                    }
                    backStack.size>0 -> backStack.pop()
                }
            }
        addTopBackStack(viewState)
    }

    /**
     * 試圖pop Stack，根據 [backStack]
     * 如果 [backStack] 返回為空值
     * 試圖移除所有view ，如果失敗的回傳false
     * 其餘回傳Pop的彈出值
     */
    fun popView():Boolean {
        // On false the whole stack and container are cleared, so popping the last entry closes
        // everything.
        return popViewWithElse().also {

            if(!it) {
                //如果失敗要移除全部view
                removeAllViews()
            }
        }
    }

    /**
     * Needs at least two entries: the current top is dropped and the entry beneath it is shown, so
     * [A, B] becomes [A] with A displayed. If A's view was collected and cannot be rebuilt, false
     * is returned after B has already been popped.
     */
    fun popViewWithElse():Boolean {

        return if (backStack.size > 1) {
            backStack.pop() //先把自己pop掉
            val reloadView = backStack.peek()?.let { state ->
                state.view.get()
                    ?: container.getViewFromTag(state.tag, state.tagData)
            }
                ?: return false

            container.replaceView(reloadView, true)
            true
        } else {
            false
        }
    }

    fun backStackSize() = backStack.size

    fun clearStack() {
        backStack.clear()
    }

    fun removeAllViews() {
        clearStack()
        container.removeAll()
    }

    /**
     * Works only while the container is visible and the stack is not empty; otherwise stack and
     * container are both cleared and false is returned.
     */
    fun reloadCurrentView():Boolean {
        if (container.visibility == View.VISIBLE) {
            // The top entry is only peeked because changeView without addToBackStack replaces it.
            backStack.takeIf { it.size > 0 }?.peek()?.also {
                changeView(it.tag, false, it.tagData)
                return true
            }
        }
        removeAllViews()
        return false
    }

    /**
     * 移除 [container] 的所有內容
     */
    fun stopCurrentView() {

        // The helper's own removeAllViews is not used here, so the stack is kept; the top entry is
        // pushed back with its view reference cleared, which makes a later reload rebuild it from
        // tag and data.
        if (backStack.size > 0) {
            container.removeAllViews()

            backStack.pop()?.also {
                it.view.clear()
                addTopBackStack(ViewState(it.view, it.tag, it.tagData))
            }
        } else {
            removeAllViews()
        }
    }

    /**
     * A view still attached goes to the callback; an empty container falls back to
     * reloadCurrentView.
     */
    fun checkOnBack(customReload:(View)->Unit):Boolean {
        return if(container.childCount>0) {
            customReload(container.getCurrentView()!!)
            true
        } else {
            reloadCurrentView()
        }
    }

    /**
     * The callback's flag is false for an attached view and true for a detached view still held by
     * the top entry; if it returns true nothing more happens, otherwise the top entry is rebuilt
     * by tag.
     */
    fun checkOnBack(customReload:(View, Boolean)->Boolean):Boolean {
        val isReload = container.childCount>0

        if(isReload) {
            customReload(container.getCurrentView()!!,false)
            return true
        } else {
            backStack.takeIf { it.size > 0 }?.peek()?.view?.get()?.also {
                val result = customReload(it, true)
                if(result) {
                    //自訂義回復
                    return true
                }
            }
        }
        return reloadCurrentView()
    }

    /**
     * The top entry's tag, or an empty tag when the stack is empty.
     */
    val parentViewTag: String get() {
        return if(backStackSize()>0) {
            backStack.lastElement().tag
        } else {
            ""
        }
    }
}
