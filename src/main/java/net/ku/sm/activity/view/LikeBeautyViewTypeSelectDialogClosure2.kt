/*
 * Builds the language SelectDialog for a LikeBeautyView. It titles the dialog, makes the view
 * non-focusable, sends item clicks to TypeSelectItemClickListener and clears the type arrow's
 * selected state on dismiss.
 */
package net.ku.sm.activity.view

import android.content.Context

import net.ku.sm.R
import net.ku.sm.dialog.SelectDialog

internal class LikeBeautyViewTypeSelectDialogClosure2(
	private val context: Context,
	private val view: LikeBeautyView
) : () -> SelectDialog<Int> {
	override fun invoke(): SelectDialog<Int> {
		val dialog = SelectDialog<Int>(context)
		dialog.setTitle(view.resources.getString(R.string.sm_select_dialog_select_languages_title))
		view.isFocusable = false
		dialog.setListener(TypeSelectItemClickListener(view))
		dialog.setOnDismissListener { view.ivTypeArrow.isSelected = false }
		return dialog
	}
}
