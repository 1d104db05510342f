package net.ku.sm.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.shLogger

fun View.onDataChange() {
    // Views not implementing ViewDataChange are skipped; nothing is scheduled for them.
    val isDataChange = this is ViewDataChange
    shLogger.debug("onDataChange:" + isDataChange)
    if (isDataChange) {
        stateOfPromiseD {
            // The ViewDataChange callback touches the view, so it is switched to the main thread
            // even when the scheduled job runs elsewhere.
            withContext(Dispatchers.Main) {
                shLogger.debug("this@onDataChange:" + this@onDataChange)
                (this@onDataChange as ViewDataChange).onDataChange()
            }
        }
    }
}

// 遞規查找所有 children 是否有 ViewDataChange
// 有的畫，就 onDataChange();
fun View.notifyChildrenDataChange() {
    shLogger.debug("childCount:" + (this as? ViewGroup)?.childCount)
    val isViewGroup = this is ViewGroup
    // Children are notified before the parent's own onDataChange is queued, so a parent's update
    // is scheduled after its descendants'. Recursion reaches every leaf; a leaf or empty group
    // only updates itself.
    if (isViewGroup && (this as ViewGroup).childCount > 0) {
        stateOfPromiseD {
            // update children data
            for (child in (this@notifyChildrenDataChange as ViewGroup).children) {
                child.notifyChildrenDataChange()
            }
            // update myself later
            this@notifyChildrenDataChange.onDataChange()
        }
    } else {
        stateOfPromiseD {
            // update myself
            this@notifyChildrenDataChange.onDataChange()
        }
    }
}
