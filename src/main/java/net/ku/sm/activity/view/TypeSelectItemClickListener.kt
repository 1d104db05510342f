/*
 * Handles a pick in the type SelectDialog. The chosen item's name always goes into tvSelectType,
 * but updateData runs with the item's value and true only when shouldUpdate is set.
 */
package net.ku.sm.activity.view

import net.ku.sm.dialog.SelectDialog
import net.ku.sm.util.SelectDataManager

class TypeSelectItemClickListener internal constructor(private val likeBeautyView: LikeBeautyView) : SelectDialog.OnItemClickListener<Int> {
	override fun onClick(position: Int, data: SelectDataManager.SelectData<Int>, shouldUpdate: Boolean) {
		likeBeautyView.tvSelectType.text = data.name
		if (shouldUpdate) {
			likeBeautyView.updateData(data.data, true)
		}
	}
}
