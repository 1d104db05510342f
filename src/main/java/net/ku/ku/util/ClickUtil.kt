/*
 * Throttles repeated user actions and gives views a simple pressed-state look. A ClickUtil
 * instance keeps its own last-accepted time and compares it to the interval it was built with. The
 * companion holds shared timestamps for requests, clicks, fragment switches and IP checks, so
 * every caller of one check shares the same window. KClickType sends a click through a pre-network
 * hook and then either calls the main event directly or passes it to KuNetworkUtil. TouchType
 * carries either a ready touch listener or pressed-state values, plus the saved originals that
 * setOnSimpleTouchListener swaps in on press and back on release.
 */
package net.ku.ku.util

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import kotlin.math.abs

class ClickUtil(private val intervals: Int) {
    /**
     * Adds a gate to OnCustomClickListener: if doBeforeNetwork returns false, otherRegulation
     * stops before mainEvent runs; the default lets every click through.
     */
    interface OnKCustomClickListener : OnCustomClickListener {
        fun doBeforeNetwork(view: View): Boolean {
            return true
        }
    }

    /**
     * Keeps its own reference to l so otherRegulation can call doBeforeNetwork and mainEvent on
     * it.
     */
    class KClickType(private val l: OnKCustomClickListener) : ClickType(l) {
        var netWorkMode: NetWorkMode = NetWorkMode.None
            private set

        /**
         * Returns this so the mode can be set in a chain; the mode stays None unless set here.
         */
        fun setNetWorkCheck(netWorkMode: NetWorkMode): KClickType {
            this.netWorkMode = netWorkMode
            return this
        }

        /**
         * Empty override, so this type adds no custom-setting check of its own.
         */
        override fun checkCustomTypeSetting() {}

        override fun otherRegulation(view: View) {
            if (!l.doBeforeNetwork(view)) return
            // None calls mainEvent at once; Default passes mainEvent as a callback to
            // KuNetworkUtil's run with the view's context, so when and whether it runs is up to
            // that call.
            when (netWorkMode) {
                NetWorkMode.None -> l.mainEvent(view)
                NetWorkMode.Default -> KuNetworkUtil.getInstance()
                    .run(view.context, { l.mainEvent(view) })
            }
        }
    }

    enum class NetWorkMode {
        None, Default
    }

    /**
     * Holds either a touch listener to install as is, or the pressed background and text colour;
     * oriBackground and oriTextColor are written by the touch handler on each press and read back
     * on release and on the next install.
     */
    class TouchType {
        val listener: View.OnTouchListener?
        val touchDownBackground: Drawable?
        val touchDownTextColor: Int?
        var bgCanNull: Boolean = false
        var oriBackground: Drawable? = null
        var oriTextColor: Int? = null

        constructor(
            touchDownBackground: Drawable?,
            touchDownTextColor: Int? = null,
            bgCanNull: Boolean = false
        ) {
            this.touchDownBackground = touchDownBackground
            this.touchDownTextColor = touchDownTextColor
            this.bgCanNull = bgCanNull
            listener = null
        }

        /**
         * With a listener, the pressed values stay null and bgCanNull stays false, so
         * setOnSimpleTouchListener only installs that listener.
         */
        constructor(listener: View.OnTouchListener) {
            this.listener = listener
            touchDownBackground = null
            touchDownTextColor = null
        }
    }

    @JvmField
    var lastReqTime: Long = 0

    /**
     * Per-instance throttle: the time is saved only when a call is accepted, so the window runs
     * from the last accepted call. With intervals 500 and lastReqTime 1000, a call at 1400 gives
     * 400 and false, and a call at 1500 gives true. Because of abs, a clock that moves back by at
     * least intervals also lets a call through.
     */
    fun canRequest(): Boolean { // 超過定義的間隔時間才可以再請求
        val currentTimestamp = System.currentTimeMillis()
        if (abs(currentTimestamp - lastReqTime) >= intervals) {
            lastReqTime = currentTimestamp
            return true
        }
        return false
    }

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 800
        private var lastClickTime: Long = 0
        private var lastFragmentChangeTime: Long = 0
        var lastCheckSelfIPTime: Long = 0
        private var lastRequestTime: Long = 0
        @JvmField
        var canGoActivity = true

        /**
         * 距上次請求已超過間隔時回傳 true
         * @return Boolean
         */
        @JvmStatic
        val isFastRequest: Boolean
            get() {
                val currentTime = System.currentTimeMillis()
                // Returns true when 800 ms or more have passed, and records the time;
                // lastRequestTime is shared with isFastRequest(milliSec), so either one restarts
                // the window for both.
                if (abs(currentTime - lastRequestTime) >= MIN_CLICK_DELAY_TIME) {
                    lastRequestTime = currentTime
                    return true
                }
                return false
            }

        @JvmStatic
        fun isFastRequest(milliSec: Int): Boolean {
            val currentTime = System.currentTimeMillis()
            if (abs(currentTime - lastRequestTime) >= milliSec) {
                lastRequestTime = currentTime
                return true
            }
            return false
        }

        /**
         * 是否快速連續點擊
         * @return Boolean
         */
        @JvmStatic
        val isFastClick: Boolean
            get() {
                val now = System.currentTimeMillis()
                // Opposite sense to isFastRequest: false means the click is allowed and stamps the
                // time; true means it came within 1000 ms of the last allowed click, and the stamp
                // is left alone.
                if (abs(now - lastClickTime) >= 1000L) {
                    lastClickTime = now
                    return false
                }
                return true
            }
        /**
         * Gives Java callers a method named isFastClickNow that reads the same property, so it
         * also updates lastClickTime.
         */
        @JvmStatic @JvmName("isFastClickNow") fun isFastClick() = isFastClick

        @JvmStatic
        fun setLastFragmentChangeTime(clickTime: Long) {
            lastFragmentChangeTime = clickTime
        }

        @JvmStatic
        fun isFastChangeFragment(): Boolean {
            val now = System.currentTimeMillis()
            // Same sense as isFastClick with a 650 ms window: true means too soon.
            if (abs(now - lastFragmentChangeTime) >= 650L) {
                lastFragmentChangeTime = now
                return false
            }
            return true
        }

        @JvmStatic
        fun checkSelfIPLastRequestTime(): Boolean {
            val now = System.currentTimeMillis()
            // 5 * 60 * 60 * 1000 is 18,000,000 ms, or five hours; the test is strictly greater, so
            // exactly five hours still gives false. lastCheckSelfIPTime is public, so other code
            // can reset it.
            if (abs(now - lastCheckSelfIPTime) > 5 * 60 * 60 * 1000L) {
                lastCheckSelfIPTime = now
                return true
            }
            return false
        }

        /**
         * View 設定 OnTouchListener
         * @param touchType TouchType
         */
        fun View.setOnSimpleTouchListener(touchType: TouchType) {
            // A supplied listener replaces all pressed-state handling; nothing is saved or
            // restored then.
            if (touchType.listener != null) {
                setOnTouchListener(touchType.listener)
            } else {
                // Restores originals saved by an earlier press on a view using this TouchType, so
                // reinstalling does not leave the pressed look behind.
                touchType.oriBackground?.let {
                    this.background = it
                }
                // A null saved background is applied only when bgCanNull is set; otherwise a
                // missing original leaves the current background as it is.
                if (touchType.oriBackground == null && touchType.bgCanNull) {
                    this.background = touchType.oriBackground
                }
                if (this is TextView) {
                    touchType.oriTextColor?.also {
                        setTextColor(it)
                    }
                }
                setOnTouchListener { _, event ->
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Each press overwrites the saved originals with the view's current
                            // look before the pressed values are applied.
                            touchType.oriBackground = this.background
                            touchType.touchDownBackground?.also {
                                this.background = it
                            }
                            if (this is TextView) {
                                touchType.oriTextColor = this.currentTextColor
                                touchType.touchDownTextColor?.also {
                                    this.setTextColor(it)
                                }
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {}
                        // Release and cancel both restore, so a gesture taken off the view still
                        // clears the pressed look; MOVE changes nothing.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            val drawable = touchType.oriBackground?.also {
                                this@setOnSimpleTouchListener.background = it
                            }
                            if (drawable == null && touchType.bgCanNull) {
                                this@setOnSimpleTouchListener.background = touchType.oriBackground
                            }
                            if (this@setOnSimpleTouchListener is TextView) {
                                touchType.oriTextColor?.also {
                                    this@setOnSimpleTouchListener.setTextColor(it)
                                }
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click and
                    // long-click handling still run.
                    return@setOnTouchListener false
                }
            }
        }
    }
}
