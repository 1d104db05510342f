/*
 * Each call runs delayEnableSelectLang on the held BeautyView, and nothing else.
 */
package net.ku.sm.activity.view

internal class BeautyViewInitRvLiveOnItemClickClosure2x2x1x1(private val view: BeautyView) : () -> Unit {
	override fun invoke() {
		view.delayEnableSelectLang()
	}
}
