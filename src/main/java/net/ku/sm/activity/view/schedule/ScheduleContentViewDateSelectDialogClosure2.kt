/*
 * Builds a string-valued selection dialog for picking a date and binds it to the given
 * ScheduleContentView. invoke sets the title from resources, attaches a click listener and picks
 * colours from the view's currentType. A click writes the chosen name into the date label. Only
 * when the callback's getData flag is true does it also store the value as selectDate and reload
 * through firstSch, scrolled to the top. Every click then releases the view's action lock.
 */
package net.ku.sm.activity.view.schedule

import android.content.Context
import net.ku.sm.R
import net.ku.sm.dialog.SelectDialog
import net.ku.sm.service.req.FirstSchMode
import net.ku.sm.util.SelectDataManager

/**
 * 選擇日期 Dialog
 */
internal class ScheduleContentViewDateSelectDialogClosure2(private val context: Context, private val contentView: ScheduleContentView) :
    () -> SelectDialog<String> {

    override fun invoke(): SelectDialog<String> {
        val selectDialog = SelectDialog<String>(context)
        contentView.apply {
            // 初始化標題
            selectDialog.setTitle(resources.getString(R.string.sm_select_dialog_date_title))
            // This runs inside contentView.apply, so it turns off the content view's focusability,
            // not the dialog's.
            setFocusable(false)
            selectDialog.setListener(object : SelectDialog.OnItemClickListener<String> {
                override fun onClick(position: Int, data: SelectDataManager.SelectData<String>, getData: Boolean) {
                    // 選擇日期
                    tvSelectDate.text = data.name
                    // When getData is false, only the label changes; selectDate and the loaded
                    // list stay as they were.
                    if (getData) {
                        selectDate = data.data
                        firstSch(scrollToTop = true)
                    }
                    // 解除封鎖
                    viewListener?.setActionLock(false)
                }
            })
            // Any type other than Beauty or Sport keeps the dialog's default colours.
            when (currentType) {
                // 美容
                FirstSchMode.Beauty -> {
                    selectDialog.apply {
                        // 文字背景
                        setTextBackgroundColor(R.color.sm_color_tone_second)
                        // 按下時文字顏色
                        setTouchDownTextColor(R.color.sm_color_ff7575)
                    }
                }

                // 運動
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
        // Each invoke builds a fresh dialog whose listener stays bound to this contentView.
        return selectDialog
    }
}
