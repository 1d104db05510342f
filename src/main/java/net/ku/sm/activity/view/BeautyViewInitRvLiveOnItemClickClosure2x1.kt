/*
 * Each call runs delayEnableSelectLang on the held BeautyView.
 */
package net.ku.sm.activity.view

internal class BeautyViewInitRvLiveOnItemClickClosure2x1(private val view: BeautyView) : () -> Unit {
	override fun invoke() {
		view.delayEnableSelectLang()
	}
}
