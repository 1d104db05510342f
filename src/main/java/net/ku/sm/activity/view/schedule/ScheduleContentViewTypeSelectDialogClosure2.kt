/*
 * Builds an Int-valued selection dialog for choosing a schedule type; the content view's
 * currentType decides its title and colours. Beauty gets the language title and Sport the ball
 * title, while any other type gets neither a title nor colours. A click writes the chosen name
 * into both type labels. When getData is true, the list also scrolls to its first item and the
 * adapter is updated with the value through the method for the current type. Every click releases
 * the action lock, and dismissing the dialog unselects the type arrow.
 */
package net.ku.sm.activity.view.schedule

import android.content.Context
import net.ku.sm.R
import net.ku.sm.dialog.SelectDialog
import net.ku.sm.service.req.FirstSchMode
import net.ku.sm.util.SelectDataManager

/**
 * 選擇類型 Dialog
 */
internal class ScheduleContentViewTypeSelectDialogClosure2(
    private val context: Context,
    private val contentView: ScheduleContentView
) :
    () -> SelectDialog<Int> {
    override fun invoke(): SelectDialog<Int> {
        val selectDialog = SelectDialog<Int>(context)
        contentView.apply {
            // 初始化標題
            when(currentType) {
                // 美容
                FirstSchMode.Beauty -> {
                    selectDialog.setTitle(resources.getString(R.string.sm_select_dialog_select_languages_title))
                }

                // 運動
                FirstSchMode.Sport -> selectDialog.setTitle(
                    resources.getString(R.string.sm_select_dialog_select_ball_title))
            }
            // This runs inside contentView.apply, so it changes the content view's focusability,
            // not the dialog's.
            setFocusable(false)
            selectDialog.setListener(object : SelectDialog.OnItemClickListener<Int> {
                override fun onClick(position: Int, data: SelectDataManager.SelectData<Int>, getData: Boolean) {
                    // 選擇類型
                    tvSelectType.text = data.name
                    // Both labels are set together, so the visible copy always matches the hidden
                    // one.
                    tvSelectTypeVisible.text = data.name
                    // With getData false, only the labels change; the scroll position and the
                    // adapter's type stay as they were.
                    if (getData) {
                        // 顯示列表第一筆資料
                        rvSchedule.scrollToPosition(0)
                        // 更新 Adapter 類型
                        when (currentType) {
                            FirstSchMode.Beauty -> {
                                // 美容類型
                                scheduleAdapter.updateBeautyType(data.data)
                            }

                            FirstSchMode.Sport -> {
                                // 運動類型
                                scheduleAdapter.updateSportType(data.data)
                            }
                        }
                    }
                    // 解除封鎖
                    viewListener?.setActionLock(false)
                }
            })
            // Fires on every dismissal, including one with no item clicked, so the arrow never
            // stays selected after the dialog closes.
            selectDialog.setOnDismissListener { ivTypeArrow.isSelected = false }
            when (currentType) {
                FirstSchMode.Beauty -> {
                    selectDialog.apply {
                        // 文字背景
                        setTextBackgroundColor(R.color.sm_color_tone_second)
                        // 按下時文字顏色
                        setTouchDownTextColor(R.color.sm_color_ff7575)
                    }
                }

                FirstSchMode.Sport -> {
                    selectDialog.apply {
                        // 文字背景
                        setTextBackgroundColor(R.color.sm_color_tone_third)
                        // 按下時文字顏色
                        setTouchDownTextColor(R.color.sm_color_3e8ff4)
                    }
                }
            }
        }
        // Each invoke returns a new dialog tied to this contentView.
        return selectDialog
    }
}
