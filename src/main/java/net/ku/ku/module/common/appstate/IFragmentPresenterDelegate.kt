package net.ku.ku.module.common.appstate

/**
 * Fragment 生命週期管理者（各自管理不同生命週期）
 */
interface IFragmentPresenterDelegate {
    val fragmentPresenterDelegates: Array<FragmentPresenter<*>>

    /**
     * 初始化生命週期管理者
     */
    fun initLifecycleDelegates(vararg presenters: FragmentPresenter<*>): Array<out FragmentPresenter<*>> {
        // Returns the vararg array as given, in call order, so an implementation can assign it to
        // its delegate property.
        return presenters
    }
}
