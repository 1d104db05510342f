/*
 * Throttles clicks and fragment changes by comparing System.currentTimeMillis with stored times.
 * The global click time and fragment-change time live in the companion and are shared by every
 * caller, while each view keeps its own time in its tag. Click checks return true when the action
 * may go ahead, but isFastChangeFragment returns true when it should be blocked.
 */
package net.ku.ku.module.common.util

import android.view.View

import net.ku.ku.module.common.R

class ClickUtil {
    companion object {
        private var lastClickTime: Long = 0
        private var lastFragmentChangeTime: Long = 0

        fun clear() {
            lastClickTime = 0
            lastFragmentChangeTime = 0
        }

        @Synchronized
        fun View.checkFastClickByView(
            interval: Long = 1000
        ): Boolean {
            // A view that has never been clicked has no tag, so it counts as time 0 and its first
            // click passes.
            val tempLastClickTime = this.getTag(R.id.view_last_click_time) as? Long ?: 0L
            val currentTime = System.currentTimeMillis()
            return if (currentTime - tempLastClickTime > interval) {
                this.setTag(R.id.view_last_click_time, currentTime)
                // This also moves the global time, so a CheckByAll click within the interval is
                // refused afterwards.
                lastClickTime = currentTime
                true
            } else {
                false
            }
        }

        /**
         * 此方法會把click time做全局的判斷
         *
         */
        @JvmStatic
        fun checkFastClick(): Boolean = checkFastClick(1000L)

        /**
         * Fragment移動時，避免快速點擊的判斷
         *
         */
        @JvmStatic
        fun isFastChangeFragment(): Boolean = isFastChangeFragment(650)

        /**
         * 使用同步鎖控制，避免多執行緒問題
         *
         */
        @JvmStatic
        @Synchronized
        fun checkFastClick(
            interval: Long,
        ): Boolean {
            val currentTime = System.currentTimeMillis()
            return if (currentTime - lastClickTime > interval) {
                lastClickTime = currentTime
                true
            } else {
                false
            }
        }

        /**
         * 判斷快速點擊，也順便避免Fragment移動時快速點擊的判斷
         *
         */
        @JvmStatic
        @Synchronized
        fun isFastChangeFragment(
            interval: Long,
        ): Boolean {
            val currentTime = System.currentTimeMillis()
            // The test is strictly greater: with interval 650, a change exactly 650 ms after the
            // last one is still blocked.
            return if (currentTime - lastFragmentChangeTime > interval) {
                lastFragmentChangeTime = currentTime
                false
            } else {
                true
            }
        }
    }
}
