/*
 * Deprecated contract that requires exposing a mutable FragmentPresenter property.
 */
package net.ku.ku.base

@Deprecated("改用common_aar")
interface IFragmentPresenterDelegate {
    var fragmentPresenterDelegate: FragmentPresenter<*>
}
