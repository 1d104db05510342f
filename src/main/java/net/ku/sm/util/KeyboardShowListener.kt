/*
 * Detects the soft keyboard from height changes of the activity's content view on each global
 * layout. The first non-zero height becomes the baseline. Each later change calls keyboardShow
 * when the view has shrunk more than 15% below the baseline, and keyboardHide otherwise. Callbacks
 * arrive only between setKeyboardShowListener and removeKeyboardShowListener.
 */
package net.ku.sm.util

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver

/**
 *
 * 用來判斷activity的軟鍵盤是否彈出 or 隱藏.
 */
class KeyboardShowListener
{
    private var listener: Listener? = null

    private var mPreHeight = 0
    private var mOriginHeight = 0

    private var mContentView: View? = null

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        onGlobalLayout()
    }

    private fun onGlobalLayout()
    {
        var viewHeight = mContentView?.height ?: 0
        if (viewHeight == 0)
        {
            return
        }

        var change = false

        //若 mPreHeight == 0 視為第一次初始化
        if (mPreHeight == 0)
        {
            mPreHeight = viewHeight
            mOriginHeight = viewHeight
        }
        else if (mPreHeight != viewHeight)
        {
            mPreHeight = viewHeight
            change = true
        }

        if (change)
        {
            // For example, with a baseline of 2000, a height of 1600 gives 400 > 300 and counts as
            // shown, while 1800 gives 200 and counts as hidden.
            val displacement = mOriginHeight - viewHeight
            //高度異動超過15%視為鍵盤彈出
            if (displacement > mOriginHeight * 0.15)
            {
                listener?.keyboardShow()
            }
            else
            {
                listener?.keyboardHide()
            }
        }
    }

    interface Listener
    {
        fun keyboardShow()
        fun keyboardHide()
    }

    fun setKeyboardShowListener(activity: Activity?, listener: Listener)
    {
        mContentView = activity?.findViewById(android.R.id.content)
        // Detaching first keeps the same layout listener from being registered twice on repeated
        // calls.
        removeKeyboardShowListener()
        mContentView?.let {
            this.listener = listener
            it.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    fun removeKeyboardShowListener()
    {
        listener = null
        mContentView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }
}
