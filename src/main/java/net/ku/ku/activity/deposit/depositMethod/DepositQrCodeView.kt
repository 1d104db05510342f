/*
 * Builds the deposit form for one QR-code deposit type. The constructor inflates the layout, wires
 * the submit button, sets up amount checking and adds the terms and bonus. While the user types, a
 * watcher removes a leading zero, restyles the field and shows the amount times 1000 in
 * tvExchange. It enables submit only while the amount is within limits read from depositTypeValue,
 * and the listener can still disable it. Clicking submit parses the amount and passes the deposit
 * type and the whole-number amount to the presenter's getPayment, with this view as the method.
 */
package net.ku.ku.activity.deposit.depositMethod

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import java.math.BigDecimal

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositMethod
import net.ku.ku.activity.deposit.DepositTermUtil
import net.ku.ku.activity.deposit.fragment.DepositDetailIdFragmentPresenter
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.module.common.util.exts.findView
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant

class DepositQrCodeView(
    context: Context,
    private val depositTypeValue: DepositTypeValue,
    private val presenter: DepositDetailIdFragmentPresenter,
    private val listener: OnClickListener
) : RelativeLayout(context), View.OnClickListener, DepositMethod {
    /**
     * Lower and upper deposit limits. Both stay zero unless depositTypeValue carries a cash-flow
     * limit, and an upper limit of zero means there is no upper bound.
     */
    private var minDepositAmount: BigDecimal = BigDecimal.ZERO
    private var maxDepositAmount: BigDecimal = BigDecimal.ZERO

    private val tvDepositAmount: KuKeyboardTextView? by findView(R.id.tvDepositAmount)
    private val btnSubmit: AppCompatButton? by findView(R.id.btnSubmit)
    private val llTerms: LinearLayout? by findView(R.id.llTerms)
    private val softKeyboard: KeyboardVIew? by findView(R.id.softKeyboard)
    private val tvExchange: TextView? by findView(R.id.tvExchange)

    /**
     * The layout is inflated first because the findView delegates look up children of this view.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_deposit_qr_code, this)
        btnSubmit?.setOnClickListener(this)
        setDepositAmount()
        setTerms()
        DepositTermUtil.setBonus(view, depositTypeValue.depositType)
    }

    /**
     * There is no other dialog to check, so the callback, if given, runs at once.
     */
    override fun checkOtherDialog(runDone: (() -> Unit)?) {
        runDone?.invoke()
    }

    // Converts a dp value to pixels.
    private fun Float.applyDimension(): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

    private fun setDepositAmount() {
        tvDepositAmount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Replacing the text re-enters this watcher, so leading zeros are removed one per
            // pass. For example, 007 becomes 07 and then 7.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val amount = s.toString()
                // Drop a leading zero
                if (amount.startsWith("0")) {
                    tvDepositAmount?.setText(amount.substring(1))
                }
            }

            // Runs after each change. An empty field resets the style, shows 0 and disables
            // submit. Otherwise the amount is checked against the limits.
            override fun afterTextChanged(s: Editable) {
                if (tvDepositAmount?.text?.isNotEmpty() == true) {
                    tvDepositAmount?.setTextSize(30F)
                    tvDepositAmount?.setTypeface(null, Typeface.BOLD)

                    val depositAmount = s.toString().toBigDecimal()
                    tvExchange?.let {
                        val baseVnd = tvDepositAmount?.text.toString().toBigDecimal()
                        // For example, an entry of 50 shows 50000 in tvExchange.
                        val exchangeRate = baseVnd.multiply(1000.toBigDecimal())
                        it.text = Constant.decimalFormat(exchangeRate)
                    }
                    // With min 100 and max 0, an entry of 150 passes because a max of 0 means
                    // unbounded. With max 500, an entry of 600 fails, so the button is greyed and
                    // disabled.
                    if (depositAmount >= minDepositAmount && (maxDepositAmount.intValueExact() == 0 || depositAmount <= maxDepositAmount)) {
                        btnSubmit?.background = KResourceUtil.getSimpleBackground(
                            R.color.color_45b5d9,
                            null, 3F.applyDimension()
                        )
                        btnSubmit?.isEnabled = true
                    } else {
                        btnSubmit?.background =
                            KResourceUtil.getSimpleBackground(R.color.color_BBB, null, 3F.applyDimension())
                        btnSubmit?.isEnabled = false
                    }
                } else {
                    tvExchange?.text = 0.toString()
                    btnSubmit?.background =
                        KResourceUtil.getSimpleBackground(R.color.color_BBB, null, 3F.applyDimension())
                    btnSubmit?.isEnabled = false
                    tvDepositAmount?.setTextSize(20F)
                    tvDepositAmount?.setTypeface(null, Typeface.NORMAL)
                }

                // The listener has the final say. When it returns false, the button is disabled
                // even if the limits passed. When it returns true, the state set above stays.
                tvDepositAmount?.let {
                    listener
                        .checkShowAlertPopupWindow(it, minDepositAmount, maxDepositAmount)
                        .takeIf { result -> !result }?.run {
                            btnSubmit?.background =
                                KResourceUtil.getSimpleBackground(R.color.color_BBB, null, 3F.applyDimension())
                            btnSubmit?.isEnabled = false
                        }
                }
            }
        })

        // Limits are loaded once here, before any typing, so every later run of the watcher
        // compares against them.
        depositTypeValue.memberCashFlowLimitResp?.also {
            minDepositAmount = it.lowlimitAmount
            maxDepositAmount = it.highlimitAmount
        }
        // The hint shows a minimum-only message when there is no upper limit, or else a min ∼ max
        // range.
        val tvLimitAmountStr = if (maxDepositAmount.toInt() == 0) {
            AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_hint)
                .format(minDepositAmount.toString())
        } else {
            "${minDepositAmount} \u223c $maxDepositAmount"
        }
        tvDepositAmount?.hint = tvLimitAmountStr
        // Lets the in-app keyboard type into the amount field.
        softKeyboard?.bindView(tvDepositAmount)
    }

    /**
     * Clears the term list and adds numbered items 1 and 2. A third upload tip is added only when
     * the cache reports upload open.
     */
    private fun setTerms() {
        llTerms?.run {
            removeAllViews()

            val vi2Str = AppApplication.applicationContext.getString(R.string.deposit_qr_code_term_vi_2)
            addView(DepositTermUtil.getTermItem(1, vi2Str, context))

            val vi3Str = AppApplication.applicationContext.getString(R.string.deposit_qr_code_term_vi_3)
            addView(DepositTermUtil.getTermItem(2, vi3Str, context))

            if(KuCache.getInstance().isUploadOpen()) {
                val uploadStr = AppApplication.applicationContext.getString(R.string.deposit_upload_tip)
                addView(DepositTermUtil.getTermItem(3, uploadStr, context))
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> {
                val depositAmount: BigDecimal

                // An amount that cannot be parsed, such as an empty field, ends the click without
                // calling the presenter.
                try {
                    depositAmount = tvDepositAmount?.text.toString().toBigDecimal()
                } catch (e: Throwable) {
                    return
                }

                // toLong drops any fraction, so 150.7 is sent as 150.
                presenter.getPayment(depositTypeValue.depositType, depositAmount.toLong(), this)
            }
        }
    }

    /**
     * Supplied by the host to show an alert for the entered amount. Its Boolean result decides
     * whether submit may stay enabled.
     */
    interface OnClickListener {
        fun checkShowAlertPopupWindow(
            tvDepositAmount: KuKeyboardTextView,
            minDepositAmount: BigDecimal,
            maxDepositAmount: BigDecimal
        ): Boolean
    }
}
