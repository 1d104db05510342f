/*
 * Runs the wrapped Runnable after setting wasRun, so the flag is set even if the delegate throws.
 */
package net.ku.ku.module.common.appstate

/** 離開背景時延遲執行用的類型 */
class AppBackgroundDelayJob constructor(val delegate: Runnable):Runnable{
    var wasRun = false

    override fun run() {
        wasRun = true
        delegate.run()
    }
}
