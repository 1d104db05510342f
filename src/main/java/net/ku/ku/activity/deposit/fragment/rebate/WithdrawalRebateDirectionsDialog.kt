/*
 * Shows a modal dialog that explains withdrawal rebate terms, filling its notes from the rebate
 * withdrawal setting held in KuCache. The constructor inflates the layout, sizes and dims the
 * window, binds formatted HTML note text, and shows or hides sections by the setting's bonus flag.
 * It then wires the buttons. The callback gets 2 from the rule link and 1 from the OK button,
 * while the close area only dismisses.
 */
package net.ku.ku.activity.deposit.fragment.rebate

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import java.math.BigDecimal
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.GetRebateWithdrawalSettingResp
import net.ku.sm.util.extensions.toPxInt

/**
 * btnString becomes the OK button's label, and function runs before the dialog is dismissed.
 */
class WithdrawalRebateDirectionsDialog(private val ctx: Context, val btnString: String,
                                       function: (Int) -> Unit) : Dialog(ctx, R.style.defaultDialogStyle){
    init {
        val view = View.inflate(context, R.layout.dialog_rebate_directions, null)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val wmWidth: Int = context.getResources().getDisplayMetrics().widthPixels
        val dialogWidth = 340
        // Width is 88% of the screen, capped at 340 converted by toPxInt. For example, on a 1080
        // px screen 950 is used unless 340 converts to fewer pixels.
        val width: Int = (wmWidth * 0.88).toInt()
        val windowWidth: Int = dialogWidth.toPxInt()
        val tvExplainNum1: AppCompatTextView = view.findViewById(R.id.tvExplainNum1)
        // This lookup is nullable, so its text is later set with safe calls.
        val tvExplain1: AppCompatTextView? = view.findViewById(R.id.tvExplain1)
        val groupNote1: Group = view.findViewById(R.id.groupNote1)
        val groupNote2: Group = view.findViewById(R.id.groupNote2)
        val groupExplain2: Group = view.findViewById(R.id.groupExplain2)
        val groupExplain3: Group = view.findViewById(R.id.groupExplain3)
        val tvNote1: AppCompatTextView = view.findViewById(R.id.tvNote1)
        val tvNote2: AppCompatTextView = view.findViewById(R.id.tvNote2)
        val tvNote3: AppCompatTextView = view.findViewById(R.id.tvNote3)
        val tvNote4: AppCompatTextView = view.findViewById(R.id.tvNote4)
        val tvNum3: AppCompatTextView = view.findViewById(R.id.tvNum3)
        val tvNum4: AppCompatTextView = view.findViewById(R.id.tvNum4)
        val tvRuleLink: AppCompatTextView = view.findViewById(R.id.tvRuleLink)

        val btnOk: Button = view.findViewById(R.id.btnOk)
        val llDialogClose: LinearLayout = view.findViewById(R.id.llDialogClose)

        layoutParams.width = if (width > windowWidth) windowWidth else width
        val window = this.window
        // Dimming behind at half strength is skipped when the dialog has no window.
        window?.let {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5F)
        }
        setContentView(view, layoutParams)
        // With both cancel paths off, only the three click handlers below can dismiss the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Explanation number 1 and explanation groups 2 and 3 are hidden whatever the setting
        // holds.
        tvExplainNum1.visibility = View.GONE
        groupExplain2.visibility = View.GONE
        groupExplain3.visibility = View.GONE
        //注意事項內容(一)綁定至介面
        val rebateWithdrawalSetting: GetRebateWithdrawalSettingResp = KuCache.getInstance().rebateWithdrawalSetting
        // A marginAmountType of 0 picks the percent template, and any other value picks the fixed
        // one. The margin is stripped of trailing zeros and printed plain, so 10.50 becomes "10.5"
        // and 100 stays "100" rather than "1E+2". The filled inner text then goes into note 1 with
        // matchedExpireTime.
        val tvNote1Str = ctx.getString(R.string.withdrawals_rebate_directions_1a).format(ctx.getString(if(rebateWithdrawalSetting.marginAmountType == 0){
            R.string.withdrawals_rebate_directions_1a_percent
        }else{
            R.string.withdrawals_rebate_directions_1a_fix
        }, rebateWithdrawalSetting.marginAmount.stripTrailingZeros().toPlainString()), rebateWithdrawalSetting.matchedExpireTime)
        tvNote1.text = Html.fromHtml(tvNote1Str)
        val tvNote2Str = ctx.getString(R.string.withdrawals_rebate_directions_1b).format(rebateWithdrawalSetting.bonusExpireTime, //天數
            rebateWithdrawalSetting.bonusRatio.stripTrailingZeros(), //回饋比例
            if(rebateWithdrawalSetting.bonusLimit.compareTo(BigDecimal.ZERO) == 0){
                ctx.getString(R.string.deposit_rebate_directions_bonus_unlimited)
            }else{
                ctx.getString(R.string.deposit_rebate_directions_bonus_limited, rebateWithdrawalSetting.bonusLimit.stripTrailingZeros().toPlainString()).format()
            }
        )//有上限? 提示上限 <br> 代入數字 : 無上限
        tvNote2.text = Html.fromHtml(tvNote2Str)
        val tvNote3Str = ctx.getString(R.string.withdrawals_rebate_directions_1c).format(rebateWithdrawalSetting.matchedExpireTime)
        tvNote3.text = Html.fromHtml(tvNote3Str)
        val tvNote4Str = ctx.getString(R.string.withdrawals_rebate_directions_1d).format(rebateWithdrawalSetting.matchedExpireTime)
        tvNote4.text = Html.fromHtml(tvNote4Str)

        tvRuleLink.text = Html.fromHtml(AppApplication.applicationContext.getString(R.string.withdrawals_rebate_rule2))
        btnOk.text = btnString
        // When the bonus is enabled, note group 2 and the bonus explanation are shown. Otherwise
        // the group is hidden and tvNum3 and tvNum4 get the num2 and num3 strings.
        if (rebateWithdrawalSetting.levelTypeEnableBonus) {
            groupNote2.visibility = View.VISIBLE
            tvExplain1?.text = AppApplication.applicationContext.getString(R.string.withdrawals_rebate_directions_has_bonus)
        } else {
            groupNote2.visibility = View.GONE
            tvExplain1?.text = AppApplication.applicationContext.getString(R.string.withdrawals_rebate_directions)
            tvNum3.text = ctx.getText(R.string.withdrawals_rebate_directions_num2)
            tvNum4.text = ctx.getText(R.string.withdrawals_rebate_directions_num3)
        }

        // 規則
        tvRuleLink.setOnClickListener {
            // Rule link reports 2 to the caller before closing.
            function(2)
            dismiss()
        }
        btnOk.setOnClickListener {
            function(1)
            dismiss()
        }
        llDialogClose.setOnClickListener {
            dismiss()
        }
    }
}
