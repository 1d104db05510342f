/*
 * Forwards Application activity callbacks to the presenters of activities that implement
 * IActivityPresenterDelegate, and ignores other activities. Each presenter gets
 * prepareUpdateLifecycle immediately followed by updateLifecycle with the same stage, which
 * satisfies the matching gate in ActivityPresenter, so the stage is applied and its hook runs.
 * Saving instance state produces no stage.
 */
package net.ku.ku.module.common.appstate

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** 透過Application API的Lifecycle變化, 推動對應的ActivityPresenter的生命週期 */
object ActivityPresenterLifecycleControl: Application.ActivityLifecycleCallbacks {
    /**
     * 控制當前要進行的 Activity生命週期變更定義
     * @param newLifecycle at [ActivityPresenter.ActivityLifecycle]
     * */
    private fun updateLifecycle(activity: Activity, @ActivityPresenter.ActivityLifecycle newLifecycle: Int){
        if (activity is IActivityPresenterDelegate) {
            // Presenters are updated in the order the delegate returns them, and each finishes its
            // hook before the next one starts.
            for (presenter in activity.getActivityPresenterDelegates()){
                presenter.prepareUpdateLifecycle(newLifecycle)
                presenter.updateLifecycle(newLifecycle)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        updateLifecycle(activity, ActivityPresenter.ActivityLifecycle.onCreate)
    }

    override fun onActivityStarted(activity: Activity) {
        updateLifecycle(activity, ActivityPresenter.ActivityLifecycle.onStart)
    }

    override fun onActivityResumed(activity: Activity) {
        updateLifecycle(activity, ActivityPresenter.ActivityLifecycle.onResume)
    }

    override fun onActivityPaused(activity: Activity) {
        updateLifecycle(activity, ActivityPresenter.ActivityLifecycle.onPause)
    }

    override fun onActivityStopped(activity: Activity) {
        updateLifecycle(activity, ActivityPresenter.ActivityLifecycle.onStop)
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        updateLifecycle(activity, ActivityPresenter.ActivityLifecycle.onDestroy)
    }
}
