/*
 * Defines the hooks a view implements to react to reconnection, maintenance and data updates, and
 * two View extensions that deliver onDataChange. notifyChildrenDataChange walks a view hierarchy
 * depth first and asks every view found to run onDataChange, which calls the hook only on views
 * implementing the interface. Each step is started inside its own stateOfPromiseD block, and the
 * hook itself runs on Dispatchers.Main because it updates views.
 */
package net.ku.sm.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.sm.shLogger

interface ViewDataChange {

    /**
     * reconnect的方法
     * 讓多切換頁面時，可以進行reconnect，有些不需要
     *
     * @param fromCloseAll 來自關閉全部的呼叫
     */
    fun reconnect(fromCloseAll: Boolean)

    /**
     * 開啟獲服進行中更新資料狀態(關閉流、WS，顯示loading)
     */
    fun maintain()

    /**
     * 關閉維护更新開啟流、WS，顯示loading)
     */
    fun maintainOver()

    /**
     * 當資料更新，這邊進行資料更新
     */
    fun onDataChange()
}

/**
 * Views that do not implement the interface are only logged and skipped.
 */
fun View.onDataChange() {
    val isDataChange = this is ViewDataChange
    shLogger.debug("onDataChange:" + isDataChange)
    if (isDataChange) {
        stateOfPromiseD {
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
    // Each child subtree is requested before the group itself; with group G holding child C, C and
    // its descendants are asked before G.
    if (isViewGroup && (this as ViewGroup).childCount > 0) {
        stateOfPromiseD {
            // update children data
            for (child in this@notifyChildrenDataChange.children) {
                child.notifyChildrenDataChange()
            }
            // update myself later
            this@notifyChildrenDataChange.onDataChange()
        }
    } else {
        // Leaf views and groups without children only update themselves.
        stateOfPromiseD {
            // update myself
            this@notifyChildrenDataChange.onDataChange()
        }
    }
}
