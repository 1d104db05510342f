/*
 * Removes fling momentum from swipes by always passing zero velocity to the default fling
 * handling.
 */
package net.ku.sm.ui.banner

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

/**
 * 廣告版 (停用快速滑動)
 */
internal class BannerRecyclerView(context: Context) : RecyclerView(context) {

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return super.fling(0, 0)
    }

}
