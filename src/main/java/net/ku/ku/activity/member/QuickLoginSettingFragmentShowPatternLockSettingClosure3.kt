/*
 * Listens to a PatternLockView during quick-login pattern setup and drives the title, both buttons
 * and a shared step counter. The first accepted drawing (setCount 0) saves its SHA-1 on the
 * fragment. A later drawing is compared with that hash, which sets the counter to 2 on a match or
 * to -1 otherwise. Drawings outside 4 to 9 dots show an error and are reset after two seconds. The
 * AtomicBoolean, the AtomicInteger and the fragment come from the constructor, so whoever built
 * this listener sees every change made here.
 */
package net.ku.ku.activity.member

import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import net.ku.ku.AppApplication
import net.ku.ku.R

class QuickLoginSettingFragmentShowPatternLockSettingClosure3 internal constructor(
    private val isOnStartedPattern: AtomicBoolean,
    private val clearButton: Button,
    private val confirmButton: Button,
    private val patternLock: PatternLockView,
    private val title: TextView,
    private val setCount: AtomicInteger,
    private val fragment: QuickLoginSettingFragment
) : PatternLockViewListener {

    /**
     * Marks a drawing as in progress so the delayed reset skips itself, and blocks both buttons
     * until the drawing completes.
     */
    override fun onStarted() {
        isOnStartedPattern.set(true)
        clearButton.isEnabled = false
        confirmButton.isEnabled = false
    }

    override fun onProgress(progressPattern: List<PatternLockView.Dot>) {

    }

    override fun onComplete(pattern: List<PatternLockView.Dot>) {
        isOnStartedPattern.set(false)
        // Locks the view after each drawing; only the short-pattern branch and onCleared turn
        // input back on.
        patternLock.isEnabled = false
        // 超過4個節點
        if (pattern.size >= 4 && pattern.size <= 9) {
            // 設定流程
            if (setCount.get() == 0) {
                title.setText(R.string.quickLoginSetting_patternLock_msg)
                title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))
                // On the first entry the hash is kept on the fragment, so the confirmation step
                // can compare against it.
                fragment.lastSettingSha1 = PatternLockUtils.patternToSha1(patternLock, pattern)
                clearButton.isEnabled = true
                confirmButton.isEnabled = true
            } else {
                title.setText(R.string.quickLoginSetting_patternLock_msg_confirm)
                title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))
                val tempSha1 = PatternLockUtils.patternToSha1(patternLock, pattern)
                // Only a counter of exactly 1 can succeed. For example, a drawing made after
                // reaching 2, or any drawing while at -1, drops the counter to -1 even if it
                // matches.
                if (1 == setCount.get() && fragment.lastSettingSha1 == tempSha1) {
                    setCount.set(2)
                } else {
                    setCount.set(-1)
                }
                clearButton.isEnabled = true
                confirmButton.isEnabled = true
            }
        } else {
            // 不足4個節點
            title.setText(R.string.quickLoginSetting_patternLock_noless4)
            title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30))
            clearButton.isEnabled = false
            confirmButton.isEnabled = false
            // Re-enabled at once so the user can redraw a too-short pattern without pressing
            // clear.
            patternLock.isEnabled = true
            patternLock.viewMode = PatternLockView.PatternViewMode.WRONG
            // 恢復為原本狀態
            patternLock.postDelayed({
                // Skips the reset if a new drawing has started or the view now holds a pattern of
                // 4 or more dots, so the user's newer input is not wiped.
                if (isOnStartedPattern.get() || patternLock.pattern.size >= 4) {
                    return@postDelayed
                }
                patternLock.clearPattern()
                // The prompt is restored only for counter 0 or 1; at 2 or -1 the error text stays
                // in place.
                if (setCount.get() == 0) {
                    title.setText(R.string.quickLoginSetting_patternLock_msg)
                    title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))
                } else if (1 == setCount.get()) {
                    title.setText(R.string.quickLoginSetting_patternLock_msg_confirm)
                    title.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_C6C6C9))
                }

            }, 2000)
        }
    }

    /**
     * Clears the in-progress flag and reopens the view for drawing after it was locked in
     * onComplete.
     */
    override fun onCleared() {
        isOnStartedPattern.set(false)
        patternLock.isEnabled = true
    }
}
