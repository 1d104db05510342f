/*
 * Shows a dimmed, non-cancelable popup that explains the deposit rebate rules, using the
 * rebateDepositSetting held in KuCache. The constructor inflates the layout, sizes it, formats
 * three note strings from the bonus expiry, ratio, limit and matched expiry values, and renders
 * each one as HTML. levelTypeEnableBonus decides whether the two note groups are shown or the
 * number labels are replaced instead. The caller's function gets 1 from the OK button and 2 from
 * the rule link, after which the dialog dismisses itself; the close icon only dismisses.
 */
package net.ku.ku.activity.deposit.fragment.rebate

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.GetRebateDepositSettingResp
import net.ku.sm.util.extensions.toPxInt

/**
 * btnString becomes the OK button's label; function receives a code that tells which control was
 * tapped.
 */
class DepositRebateDirectionsDialog(
    private val ctx: Context,
    val btnString: String,
    function: (Int) -> Unit
) : Dialog(ctx, R.style.defaultDialogStyle) {
    init {
        val view = View.inflate(context, R.layout.dialog_rebate_directions, null)
        val layoutParams: ViewGroup.LayoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  // 寬度
                ViewGroup.LayoutParams.WRAP_CONTENT // 高度
            )
        // Width is 88% of the screen, capped at 340 after toPxInt; e.g. if the cap comes to 1020
        // and the screen is 1080 px wide, 1080 * 0.88 = 950.4 truncates to 950, which is under the
        // cap, so 950 is used.
        val screenWidth = (context.resources.displayMetrics.widthPixels * 0.88).toInt()
        val maxDialogWidth = 340.toPxInt()

        val cGroupNote1 = view.findViewById<Group>(R.id.groupNote1)
        val cGroupNote2 = view.findViewById<Group>(R.id.groupNote2)
        val cTvExplain1 = view.findViewById<AppCompatTextView>(R.id.tvExplain1)
        val cTvNote1 = view.findViewById<AppCompatTextView>(R.id.tvNote1)
        val cTvNote2 = view.findViewById<AppCompatTextView>(R.id.tvNote2)
        val cTvNote3 = view.findViewById<AppCompatTextView>(R.id.tvNote3)
        val cTvNum3 = view.findViewById<AppCompatTextView>(R.id.tvNum3)
        val cTvNum4 = view.findViewById<AppCompatTextView>(R.id.tvNum4)
        val cTvRuleLink = view.findViewById<AppCompatTextView>(R.id.tvRuleLink)
        val cBtnOk = view.findViewById<Button>(R.id.btnOk)
        val cImgClose = view.findViewById<AppCompatImageView>(R.id.imgClose)

        // Takes the smaller of the two widths; the height stays WRAP_CONTENT.
        layoutParams.width = if (screenWidth > maxDialogWidth) maxDialogWidth else screenWidth

        // Dims the screen behind to half strength; skipped if the dialog has no window.
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(.5f)
        }
        setContentView(view, layoutParams)
        // Outside touches and the back key cannot close it, so only the three listeners below
        // dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Values are read once at construction, so later cache changes do not alter text already
        // set on an open dialog.
        val kuDepositSetting: GetRebateDepositSettingResp = KuCache.getInstance().rebateDepositSetting

        // 說明
        cTvExplain1.text =
            if (KuCache.getInstance().rebateDepositSetting.levelTypeEnableBonus)
                AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_1_bonus)
            else
                AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_1)
        // 注意
        val directions1a = String.format(
            ctx.getString(R.string.deposit_rebate_directions_1a),
            kuDepositSetting.bonusExpireTime,
            kuDepositSetting.bonusRatio.stripTrailingZeros().toPlainString(),
            if (kuDepositSetting.bonusLimit.compareTo(BigDecimal.ZERO) == 0) {
                // compareTo treats 0 and 0.00 alike, so any zero limit picks the unlimited
                // wording; otherwise the limit is shown with trailing zeros stripped, e.g. 500.00
                // becomes 500, as bonusRatio 10.50 becomes 10.5.
                ctx.getString(R.string.deposit_rebate_directions_bonus_unlimited)
            } else {
                String.format(
                    ctx.getString(
                        R.string.deposit_rebate_directions_bonus_limited,
                        kuDepositSetting.bonusLimit.stripTrailingZeros().toPlainString()
                    )
                )
            }
        )
        // The formatted note is parsed as HTML before it is displayed.
        cTvNote1.text = Html.fromHtml(directions1a)

        // The argument order, bonus expiry then matched expiry, must match the placeholders in
        // deposit_rebate_directions_1b.
        val directions1b = String.format(
            ctx.getString(R.string.deposit_rebate_directions_1b),
            kuDepositSetting.bonusExpireTime,
            kuDepositSetting.matchedExpireTime,
        )
        cTvNote2.text = Html.fromHtml(directions1b)

        val directions1c = String.format(
            ctx.getString(R.string.deposit_rebate_directions_1c),
            kuDepositSetting.matchedExpireTime,
        )
        cTvNote3.text = Html.fromHtml(directions1c)

        // 完整活動規則
        cTvRuleLink.text =
            Html.fromHtml(AppApplication.applicationContext.getString(R.string.deposit_rebate_rule2))

        cBtnOk.text = btnString

        // With the bonus on, both note groups show; otherwise they are hidden, and tvNum3 and
        // tvNum4 take the num1 and num2 labels instead.
        if (kuDepositSetting.levelTypeEnableBonus) {
            cGroupNote1.visibility = View.VISIBLE
            cGroupNote2.visibility = View.VISIBLE
        } else {
            cGroupNote1.visibility = View.GONE
            cGroupNote2.visibility = View.GONE
            cTvNum3.text = ctx.getText(R.string.deposit_rebate_directions_num1)
            cTvNum4.text = ctx.getText(R.string.deposit_rebate_directions_num2)
        }

        // Reports 2 to the caller, then closes.
        cTvRuleLink.setOnClickListener {
            function(2)
            dismiss()
        }

        // Reports 1 to the caller before closing, so the callback runs while the dialog is still
        // showing.
        cBtnOk.setOnClickListener {
            function(1)
            dismiss()
        }
        // Closes without calling function, so the caller gets no code.
        cImgClose.setOnClickListener {
            dismiss()
        }
    }
}
