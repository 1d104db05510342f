package net.ku.ku.module.common.appstate

import android.app.Activity

/**
 * We need to aware app state by production.
 */
interface AppStateListener {
    /**
     * Called from onActivityCreated when an activity is rebuilt from a saved state.
     */
    fun onAppOnRestore(activity: Activity)
    /**
     * States are the ApplicationState values.
     */
    fun onAppStateChange(oldState: Int, newState: Int)
    fun onAppForeground2Background()
    fun onAppOnBack2Resume()
    fun onCurrentActivityChange(newCurrentActivity: Activity)
}
