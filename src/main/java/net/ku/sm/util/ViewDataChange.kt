package net.ku.sm.util

/**
 * Pages implement this to follow reconnects, maintenance and data changes.
 */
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
