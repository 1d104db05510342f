/*
 * A modal dialog for buying an amount of private time with points. The amount is priced at a
 * per-unit point ratio and passed to the listener as a purchase request. show() first resets the
 * amount to zero and then fetches a fresh ratio. When the ratio arrives, the callback stores it
 * and re-sets the amount text, so the text watcher runs again. That watcher is the single place
 * that recomputes the cost, picks the coin type and enables the confirm button. The caller later
 * passes the purchase response to doGetPrivatePoint, which maps its error code to listener
 * callbacks.
 */
package net.ku.sm.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.PurchasePrivateTimeReq
import net.ku.sm.api.resp.PurchasePrivateTimeResp
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.service.Callback
import net.ku.sm.service.req.GetPTP
import net.ku.sm.service.resp.GetPTPResp
import net.ku.sm.util.extensions.textOfHtml
import net.ku.sm.value.SMApiCode

/**
 * Receives purchase requests and results through OnDialogListener; the dialog never sends the
 * purchase itself.
 */
class GetPrivatePointDialog(context: Context, private val listener: OnDialogListener) :
    Dialog(context, R.style.sm_defaultDialogStyle) {

    interface OnDialogListener {
        fun getPrivatePoint(req: PurchasePrivateTimeReq)
        fun onFailure(code: SMApiCode?, msg: String = "")
        fun onSuccess()
    }

    /**
     * Upper bound applied only when an add button is tapped; the summed amount is clamped to this
     * value.
     */
    private val maxValue = 180
    /**
     * Points per unit of time. It starts from the cached ratio, is read by the watcher and the
     * confirm handler, and is replaced by the getPTP callback.
     */
    private var point = AtomicReference(SmCache.getPrivatePointRatio())
    /**
     * Rewritten on every text change, so the confirm handler sends whichever coin type the last
     * recalculation chose.
     */
    private var useCoinType = AtomicReference(CoinType.SmPoint)

    // UI -------------------------------------------------------------------------
    private val clBg: ConstraintLayout
    private val ivClose: AppCompatImageView
    private val tvPrivateTime: TextView
    private val ivClearPoint: AppCompatImageView
    private val tvAdd1: TextView
    private val tvAdd5: TextView
    private val tvAdd10: TextView
    private val tvAdd60: TextView
    private val tvUsePoint: AppCompatTextView
    private val tvTerm2: TextView
    private val btnConfirm: AppCompatButton

    init {
        val view = View.inflate(context, R.layout.sm_dialog_get_private_point, null)
        clBg = view.findViewById(R.id.sm_cl_bg)
        ivClose = view.findViewById(R.id.sm_iv_close)
        tvPrivateTime = view.findViewById(R.id.sm_tv_private_time)
        ivClearPoint = view.findViewById(R.id.sm_iv_clear_point)
        tvAdd1 = view.findViewById(R.id.sm_tv_add_1)
        tvAdd5 = view.findViewById(R.id.sm_tv_add_5)
        tvAdd10 = view.findViewById(R.id.sm_tv_add_10)
        tvAdd60 = view.findViewById(R.id.sm_tv_add_60)
        tvUsePoint = view.findViewById(R.id.sm_tv_use_point)
        tvTerm2 = view.findViewById(R.id.sm_tv_term_2)
        btnConfirm = view.findViewById(R.id.sm_btn_confirm)

        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        // Back presses and outside touches do nothing, so the dialog closes only through ivClose
        // or a successful confirm.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Overrides MATCH_PARENT with a fixed dimension width; the height still wraps the content.
        params.width = context.resources.getDimensionPixelSize(R.dimen.sm_message_dialog_width)
        setContentView(view, params)
        setView()
    }

    private fun setView() {
        clBg.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_white))
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, Resources.getSystem().displayMetrics)
        }

        ivClose.setOnClickListener {
            dismiss()
        }

        ivClearPoint.setOnClickListener {
            // Setting "0" fires the watcher, which makes the cost zero and so disables the confirm
            // button.
            tvPrivateTime.text = "0"
            selectAddItemView()
        }

        tvPrivateTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Text that is not a number counts as zero. Example: with ratio 2 and text "5",
                // usePoint is 10. A free balance of 12 picks FreePoint. A balance of exactly 10
                // fails the strict comparison and falls back to SmPoint.
                val privateTime = runCatching { BigDecimal(s.toString()) }.getOrNull() ?: BigDecimal.ZERO
                val usePoint = point.get().multiply(privateTime)
                if (SmCache.getDepositPoint(CoinType.FreePoint).compareTo(usePoint) > 0) {
                    useCoinType.set(CoinType.FreePoint)
                    tvUsePoint.textOfHtml(
                        String.format(
                            context.getString(R.string.sm_get_private_point_dialog_use_point_tip_free),
                            usePoint
                        )
                    )
                } else {
                    useCoinType.set(CoinType.SmPoint)
                    tvUsePoint.textOfHtml(
                        String.format(
                            context.getString(R.string.sm_get_private_point_dialog_use_point_tip_sm),
                            usePoint
                        )
                    )
                }

                // Stays disabled while the amount or the ratio is zero, because the product is
                // then zero.
                btnConfirm.isEnabled = usePoint > BigDecimal.ZERO
            }
        })

        setAddItem(tvAdd1, 1)
        setAddItem(tvAdd5, 5)
        setAddItem(tvAdd10, 10)
        setAddItem(tvAdd60, 60)

        // The enabled state is added first because StateListDrawable uses the first matching
        // entry; the empty state array matches every other case.
        btnConfirm.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_enabled), GradientDrawable().apply {
                setColor(ContextCompat.getColor(btnConfirm.context, R.color.sm_color_ff6666))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, Resources.getSystem().displayMetrics)
            })
            addState(intArrayOf(), GradientDrawable().apply {
                setColor(ContextCompat.getColor(btnConfirm.context, R.color.sm_color_aeaeae))
                cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, Resources.getSystem().displayMetrics)
            })
        }
        btnConfirm.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun mainEvent(view: View) {
                runCatching {
                    // If the text does not parse as an Int, nothing is sent and the dialog stays
                    // open.
                    tvPrivateTime.text.toString().toInt()
                }.onSuccess {
                    // The request carries the coin type, the whole-number amount and the ratio
                    // that was current when confirm was pressed.
                    listener.getPrivatePoint(
                        PurchasePrivateTimeReq(
                            useCoinType.get().type,
                            it,
                            point.get()
                        )
                    )
                    dismiss()
                }
            }
        }))

        updateTerm2()
    }

    /**
     * Styles one add button, labels it "+unit", and makes a tap add unit to the current amount.
     */
    private fun setAddItem(view: TextView, unit: Int) {
        val strokeW = 1f
        val r = 5f

        view.background = StateListDrawable().apply {
            // The selected state gets a tinted fill; the default state below keeps only the
            // stroke. Both use the same stroke width and corner radius.
            addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                setColor(ContextCompat.getColor(view.context, R.color.sm_color_26ff6666))
                setStroke(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        strokeW,
                        Resources.getSystem().displayMetrics
                    ).toInt(),
                    ContextCompat.getColor(view.context, R.color.sm_color_f66)
                )
                cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    r,
                    Resources.getSystem().displayMetrics
                )
            })
            addState(intArrayOf(), GradientDrawable().apply {
                setStroke(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        strokeW,
                        Resources.getSystem().displayMetrics
                    ).toInt(),
                    ContextCompat.getColor(view.context, R.color.sm_color_f66)
                )
                cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    r,
                    Resources.getSystem().displayMetrics
                )
            })
        }

        view.setOnClickListener {
            // Example: text "175" plus unit 10 gives 185, which exceeds 180 and is shown as "180".
            // Unparsable text is replaced by unit alone.
            val privateTime = runCatching { tvPrivateTime.text.toString().toInt() + unit }
                .getOrNull() ?: unit

            tvPrivateTime.text = if (privateTime > maxValue) {
                maxValue.toString()
            } else {
                privateTime.toString()
            }

            // Clearing the selection after the click means a button looks selected only while it
            // is being pressed.
            selectAddItemView()
        }
        // ACTION_DOWN highlights the pressed button, and ACTION_UP turns the touch into a click.
        view.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    selectAddItemView(v)
                }
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                }
            }
            // Consuming every event suppresses the default click handling, so the click listener
            // runs only through performClick on ACTION_UP.
            return@setOnTouchListener true
        }
        view.text = StringBuffer("+").append(unit)
    }

    /**
     * Deselects all four add buttons, then selects the given view if there is one; with no
     * argument, none stays selected.
     */
    private fun selectAddItemView(view: View? = null) {
        tvAdd1.isSelected = false
        tvAdd5.isSelected = false
        tvAdd10.isSelected = false
        tvAdd60.isSelected = false
        if (view != null) view.isSelected = true
    }

    private fun resetData() {
        // Reuses the clear button's handler, so a reset also recalculates the cost and disables
        // confirm.
        ivClearPoint.performClick()
    }

    override fun show() {
        // The reset runs before the fetch, so the cost is first computed with the cached ratio and
        // computed again once the fetched ratio arrives.
        resetData()
        getPTP()
        super.show()
    }


    private fun getPTP() {
        // The request's action, timeout and failure callbacks all come from the same rs object. A
        // response whose val is null leaves the ratio unchanged.
        val rs = Repo.rs(GetPTP())
        rs.sendPRs(
            rs.action,
            Callback.create(
                GetPTPResp::class.java,
                this,
                { resp: GetPTPResp? ->
                    resp?.`val`?.let { r ->
                        point.set(r)
                        // Also writes the ratio to SmCache, so the next dialog instance starts
                        // from it.
                        SmCache.updatePrivatePointRatio(r)
                        tvPrivateTime.post {
                            // Assigning the same text still fires the watcher, which reprices the
                            // current amount with the new ratio on the view's thread.
                            tvPrivateTime.text = tvPrivateTime.text
                        }
                        updateTerm2()
                    }
                },
                timeout = rs.timeout,
                timeoutCb = rs.timeoutCb,
                sendFailCb = rs.sendFailCb
            )
        )
    }

    fun doGetPrivatePoint(r: PurchasePrivateTimeResp): Boolean {
        // SAC0 and SAC5 return true and any other code returns false. SAC5 reports a
        // not-enough-points message; other codes report a generic error.
        val code = SMApiCode.getEnum(r.error)
        return when (code) {
            SMApiCode.SAC0 -> {
                listener.onSuccess()
                true
            }
            SMApiCode.SAC5 -> {
                listener.onFailure(
                    SMApiCode.SAC5,
                    context.getString(R.string.sm_get_private_point_dialog_no_enough)
                )
                true
            }
            else -> {
                listener.onFailure(
                    code,
                    context.getString(R.string.sm_get_private_point_dialog_error)
                )
                false
            }
        }
    }

    private fun updateTerm2() {
        tvTerm2.post {
            tvTerm2.text =
                String.format(context.getString(R.string.sm_get_private_point_dialog_term_c), point)
        }
    }
}
