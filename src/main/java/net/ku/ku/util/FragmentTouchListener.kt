/*
 * Default touch hooks for the top bar, the footer and general events, each returning false so that
 * nothing is consumed.
 */
package net.ku.ku.util

import android.view.MotionEvent

interface FragmentTouchListener {
    fun onTouchTopBarEvent(event: MotionEvent?): Boolean {
        return false
    }
    fun onTouchFooterEvent(event: MotionEvent?): Boolean {
        return false
    }
    fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
