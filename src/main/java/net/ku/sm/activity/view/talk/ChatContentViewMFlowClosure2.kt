/*
 * Builds a Flow helper in the view's context, anchored to the parent's start, end and top, that
 * packs its referenced views toward the start and wraps them onto new rows as needed.
 */
package net.ku.sm.activity.view.talk

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout

internal class ChatContentViewMFlowClosure2(private val view: ChatContentView) : () -> Flow {
  override fun invoke(): Flow {
    val flow = Flow(view.context)
    // Width 0 is match-constraint, so the Flow spans from parent start to parent end.
    val flowLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    flowLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
    flowLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
    flowLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    flow.layoutParams = flowLayoutParams
    flow.setHorizontalBias(0f)
    flow.setHorizontalStyle(Flow.CHAIN_PACKED)
    flow.setVerticalAlign(Flow.VERTICAL_ALIGN_TOP)
    flow.setWrapMode(Flow.WRAP_CHAIN)
    return flow
  }
}
