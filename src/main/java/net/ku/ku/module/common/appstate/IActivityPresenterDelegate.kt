package net.ku.ku.module.common.appstate

/**
 * Activity 生命週期管理者（各自管理不同生命週期）
 */
interface IActivityPresenterDelegate {
    val activityPresenterDelegates: Array<ActivityPresenter<*>>

    /**
     * 初始化生命週期管理者
     */
    fun initLifecycleDelegates(vararg presenters: ActivityPresenter<*>): Array<out ActivityPresenter<*>> {
        // Returns the vararg array as given, in call order, so an implementation can assign it to
        // its delegate property.
        return presenters
    }
}
