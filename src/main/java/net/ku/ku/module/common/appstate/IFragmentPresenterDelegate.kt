package net.ku.ku.module.common.appstate

/**
 * Fragment 生命週期管理者（各自管理不同生命週期）
 */
interface IFragmentPresenterDelegate {
    fun getFragmentPresenterDelegates(): Array<out FragmentPresenter<*>>

    /**
     * 初始化生命週期管理者
     */
    fun initLifecycleDelegates(vararg presenters: FragmentPresenter<*>): Array<FragmentPresenter<*>> {
        // Returns the presenters in call order, as an array that an implementation can keep in
        // its delegate property.
        return arrayOf(*presenters)
    }
}
