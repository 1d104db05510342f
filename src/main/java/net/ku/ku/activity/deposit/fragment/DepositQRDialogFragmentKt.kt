/*
 * Shows a deposit QR code in a dialog with the formatted amount, a tip chosen by deposit type and
 * a minutes-and-seconds countdown; when the countdown ends, the timer row is hidden and the QR
 * image is replaced by a maintenance drawable. Callers build the dialog with newInstance and a
 * Bundle keyed by the constants below. onCreate reads the Bundle and computes the remaining
 * seconds into countDown, onCreateView binds the views, and onActivityCreated fills them, loads
 * the QR image and starts the timer, so it must run after both. onDestroyView stops the timer.
 */
package net.ku.ku.activity.deposit.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.Html
import android.text.format.DateUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.Report
import net.ku.ku.value.Config
import net.ku.ku.value.Constant

/**
 * Bundle keys read in onCreate: the amount, QR string, expiry and deposit type as Strings, the
 * image mode, border type and time limit (a count of seconds) as Ints, and the start time as a
 * Long on the SystemClock.elapsedRealtime clock.
 */
const val QR_CODE_ATM = "Amt"
const val QR_CODE_DEPOSIT_TYPE = "DepositType"
const val QR_CODE_EXP_TIME = "QrExpTime"
const val QR_CODE_IMAGE_MODE = "QRCodeImageMode"
const val QR_CODE_IS_SHOW_ACC = "IsShowAccount"
const val QR_CODE_SHOW_BORDER_TYPE = "ShowBorderType"
const val QR_CODE_STR = "QrStr"
const val QR_CODE_TIME_LIMIT = "QrTimeLimit"
const val QR_CODE_TIME_LIMIT_INPUT = "QrTimeLimitInput"

/**
 * Dialog fragment that shows the QR deposit page and handles its own close button click.
 */
class DepositQRDialogFragmentKt : BaseDepositDialogFragment(), View.OnClickListener {
    private var tvAccount: TextView? = null
    private var tvSeconds: TextView? = null
    private var tvAmt: TextView? = null
    private var tvQRExp: TextView? = null
    private var tvTip: TextView? = null
    private var imgCancel: AppCompatImageView? = null
    private var imgQRCode: AppCompatImageView? = null
    private var imgQRCodeBound: AppCompatImageView? = null
    private var rlTimer: RelativeLayout? = null
    private var clContent: ConstraintLayout? = null

    private var qrStr: String? = null
    private var amt: String? = null
    private var isShowAccount = true
    private var qRCodeImageMode: Int? = null
    private var qrExpTime: String? = null
    private var depositType: String? = null
    private var showBorderType = 0

    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining seconds for the timer, set in onCreate from the arguments; stays 0 when no
     * arguments were given.
     */
    private var countDown = 0

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    /**
     * Kotlin runs initializers in declaration order, so the style is set before the presenter
     * delegates below are created.
     */
    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_DepositDialog)
    }

    /**
     * Created once at construction and handed to the base class through
     * getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            amt = args.getString(QR_CODE_ATM)
            // getString with a default also returns "" when the key is present but maps to null.
            qrStr = args.getString(QR_CODE_STR, "")
            isShowAccount = args.getBoolean(QR_CODE_IS_SHOW_ACC, true)
            qRCodeImageMode = args.getInt(QR_CODE_IMAGE_MODE, 0)
            qrExpTime = args.getString(QR_CODE_EXP_TIME)
            depositType = args.getString(QR_CODE_DEPOSIT_TYPE, "")
            showBorderType = args.getInt(QR_CODE_SHOW_BORDER_TYPE, 0)

            val now = SystemClock.elapsedRealtime()
            // The limit is in seconds and defaults to 300, which is five minutes.
            val timeLimitMillis: Int = args.getInt(QR_CODE_TIME_LIMIT, 300)
            val timeLimitInput: Long = args.getLong(QR_CODE_TIME_LIMIT_INPUT, -1)
            var passedIntervals: Int? = if (timeLimitInput >= 0) null else 0
            // A negative value means no start time was passed, so the interval check is skipped
            // and the full limit counts down.
            if (timeLimitInput >= 0) {
                // Whole seconds since the start time, truncated, so 120 999 ms gives 120; a
                // negative value or one of at least the limit leaves passedIntervals null.
                val interval = ((now - timeLimitInput) / 1000).toInt()
                if (interval in 0..<timeLimitMillis) {
                    passedIntervals = interval
                }
            }
            // With a start time outside the limit, countDown stays 0 and the timer below finishes
            // almost at once. Example: limit 300, opened 120 s after the input time, 180 s remain.
            countDown = if (passedIntervals != null) timeLimitMillis - passedIntervals else 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_qr, container, false)

        tvAmt = v.findViewById(R.id.tvAmt)
        tvSeconds = v.findViewById(R.id.tvSeconds)
        tvQRExp = v.findViewById(R.id.tvQRExp)
        tvTip = v.findViewById(R.id.tvTip)
        tvAccount = v.findViewById(R.id.tvAccount)
        imgCancel = v.findViewById(R.id.imgCancel)
        imgQRCode = v.findViewById(R.id.imgQRCode)
        imgQRCodeBound = v.findViewById(R.id.imgQRCodeBound)
        rlTimer = v.findViewById(R.id.rlTimer)
        clContent = v.findViewById(R.id.clContent)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Deposit types "111" and "109" get the second tip text and every other type, including
        // "", gets the first.
        if ("111" == depositType || "109" == depositType) {
            tvTip?.text = AppApplication.applicationContext.getString(R.string.deposit_qr_page_tip_2)
        } else {
            tvTip?.text = AppApplication.applicationContext.getString(R.string.deposit_qr_page_tip_1)
        }

        imgCancel?.setOnClickListener(this)

        // Puts the cached account ID, upper-cased, into an HTML format string; the next line hides
        // the view in every case, whatever isShowAccount holds.
        if (tvAccount != null) {
            val sourceString = AppApplication.applicationContext.getString(R.string.deposit_qr_page_acc)
            val accountID = KuCache.getInstance().accountID.uppercase(Locale.getDefault())
            tvAccount?.text = Html.fromHtml(String.format(sourceString, accountID))
        }
        tvAccount?.visibility = View.GONE

        // Image mode 1 gives the QR view a fixed square size from the dimension resource and
        // scales it up 10%.
        if (qRCodeImageMode == 1) {
            val lp = RelativeLayout.LayoutParams(
                AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.qr_code_qrcode),
                AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.qr_code_qrcode)
            )

            imgQRCode?.layoutParams = lp
            imgQRCode?.scaleX = 1.1f
            imgQRCode?.scaleY = 1.1f
        }

        // Example: "1234.5" is shown as "1,234.500". A null or non-numeric amount makes BigDecimal
        // throw, which is only logged, so tvAmt keeps its layout text.
        try {
            val df = DecimalFormat("#,###.000")
            val money = BigDecimal(amt)
            tvAmt?.text = df.format(money)
        } catch (e: Exception) {
            Constant.LOGGER.warn("Decimal format error.{}", amt)
        }

        qrStr?.let { str ->
            try {
                // URL strings go to Glide with both disk and memory caches turned off, so each
                // opening fetches the image again.
                if (str.startsWith("http") || str.startsWith("https")) {
                    imgQRCode?.let { img ->
                        Glide.with(this)
                            .load(str)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Logs the connectivity state and every root cause; returning
                                    // false lets Glide run its own failure handling on the target.
                                    e?.let { ex ->
                                        Constant.LOGGER.error("imgQRCode network:{} load failed:{}", Config.isConnected(), ex.message)
                                        for (el in ex.rootCauses) {
                                            Constant.LOGGER.error("imgQRCode caused by:{}", el.message)
                                        }
                                    }
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide put the drawable into the view as
                                    // usual.
                                    return false
                                }
                            })
                            .into(img)
                    }
                } else {
                    // Any other string is decoded as a data URI. A string with no comma makes the
                    // [1] index throw, and bad Base64 makes decode throw. Both are caught below,
                    // and the image stays empty.
                    imgQRCode?.let {
                        // Data URI: the Base64 payload follows the first comma
                        Glide.with(this)
                            .asBitmap()
                            .load(Base64.decode(str.split(",")[1], Base64.DEFAULT))
                            .into(it)
                    }
                }
            } catch (e: Exception) {
                Constant.LOGGER.warn("Glide QR code image error.{}")
            }

        }

        // The extra 100 ms makes the first tick show the full time: for countDown 180, 180 100 ms
        // gives 3 minutes 0 seconds rather than 2:59. With countDown 0, the timer finishes after
        // about 100 ms.
        val timeLimitMillis = countDown * 1000 + 100
        countDownTimer = object : CountDownTimer(timeLimitMillis.toLong(), DateUtils.SECOND_IN_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds wrap at 60 while minutes are the total, so 125 400 ms shows 2 minutes 5
                // seconds.
                val seconds: Int = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt() % 60
                val minutes: Int = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished).toInt()

                tvSeconds?.let {
                    val text = AppApplication.applicationContext.getString(R.string.deposit_qr_page_time)
                    it.text = Html.fromHtml(String.format(text, minutes, seconds))
                }
            }

            // Switches to the expired state. clContent must be the parent of tvAmt for the cloned
            // ConstraintSet to re-center the amount, and the QR view gets the fixed size, 15 dp
            // padding and the maintenance image.
            override fun onFinish() {
                rlTimer?.visibility = View.GONE
                tvAccount?.visibility = View.GONE
                tvQRExp?.visibility = View.GONE
                tvAmt?.let {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(clContent)
                    constraintSet.setHorizontalBias(it.id, 0.5f)
                    constraintSet.applyTo(clContent)
                }
                tvTip?.text = AppApplication.applicationContext.getString(R.string.deposit_qr_page_tip_timeout)

                val lp = RelativeLayout.LayoutParams(
                    AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.qr_code_qrcode),
                    AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.qr_code_qrcode)
                )
                imgQRCode?.layoutParams = lp
                imgQRCode?.let { img ->
                    val padding = AppApplication.convertDpToPixel(context, 15)
                    img.setPadding(padding, padding, padding, padding)
                }
                imgQRCode?.let {
                    // The outer fragment is named because this inside the timer object is the
                    // CountDownTimer.
                    Glide.with(this@DepositQRDialogFragmentKt)
                        .load(R.drawable.qrcode_maintain)
                        .into(it)
                }
            }
        }
        countDownTimer?.start()
        // The expiry label is hidden from the start, not only when the timer finishes.
        tvQRExp?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the timer so its onTick and onFinish no longer run against the destroyed views.
        countDownTimer?.cancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // If the host is MainActivityKt, it first switches to the deposit page. If dismiss or
            // that switch throws IllegalStateException, as dismiss does once state has been saved,
            // the error is logged and the dialog is dismissed with state loss allowed.
            R.id.imgCancel -> try {
                Constant.LOGGER.debug("onClick dismiss")
                if (context != null) {
                    if (context is MainActivityKt) {
                        (context as MainActivityKt).changeFragment("KU_INDEX_DEPOSIT", true)
                    }
                }

                dismiss()
            } catch(e: IllegalStateException) {
                Report.addApiFailureLog("WebDeposit onClick dismissAllowingStateLoss: ", e)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Reformats dateStr from one pattern to another and shifts it by the device's raw zone offset
     * minus eight hours. On a GMT+0 device, a parsed 12:00 becomes 04:00; on a GMT+8 device it is
     * unchanged. A parse failure or null result returns default, which is dateStr unless given.
     */
    private fun getDateStrByFormat(oldSdfP: String, newSdfP: String, dateStr: String, default: String = dateStr): String {
        var rlt: String = default
        try {
            val dateF = SimpleDateFormat(oldSdfP, Locale.getDefault())
            dateF.parse(dateStr)?.let {
                val formatter = SimpleDateFormat(newSdfP, Locale.getDefault())
                rlt = formatter.format(Calendar.getInstance().apply {
                    time = it
                    // Shift by the difference between the zone offset and GMT+8
                    add(Calendar.MILLISECOND, get(Calendar.ZONE_OFFSET) - 28800000)
                }.time)
            }
        } catch (e: Throwable) {
            Constant.LOGGER.warn("Parse timer error", e)
        }

        return rlt
    }

    companion object {
        /**
         * Setting the Bundle as arguments lets the framework restore it when it recreates the
         * fragment, so onCreate can read it again.
         */
        fun newInstance(bundle: Bundle): DepositQRDialogFragmentKt {
            val fragment = DepositQRDialogFragmentKt()
            fragment.arguments = bundle
            return fragment
        }
    }
}
