/*
 * Drives a settings panel of four auto-transfer checkboxes, pairing imgJz, imgKu, imgBall and
 * imgNbb with the flags gameI, gameII, gameIII and gameIV. The per-account setting and the main
 * setting are read from KuCache; the main setting decides which rows may be toggled, and tapping a
 * disabled row shows a tip popup that a Timer closes after three seconds. Submit only reports
 * whether any toggle differs from the cached setting, through onSubmit(null) or updateMainSetting.
 * resetData(true) then copies the toggles into data and passes data to onSubmit, with a dialog for
 * any disabled gate the user tried to change.
 */
package net.ku.ku.activity.platformTransfer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import java.util.Timer
import java.util.TimerTask
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.TipPopupWindow

/**
 * Registers itself as the click listener for every row, checkbox and button in the given layout,
 * so all clicks go through onClick.
 */
class TransferSettingDelegate(view: ViewGroup) : View.OnClickListener {
    interface SettingListener {
        /**
         * isShow is false only when checkGatewayAvailable has collected disabled gates and shown
         * its dialog.
         */
        fun onSubmit(data: GetPlatformTransferSettingByGameAccountIDResp?, isShow: Boolean = true)
        fun updateMainSetting()
    }

    private var mRootView: ViewGroup? = null
    /**
     * The per-account flags are nullable Booleans; setGatewayEnableAndSelect reloads this field
     * from KuCache, and checkGatewayAvailable writes the accepted toggles into it.
     */
    private var data: GetPlatformTransferSettingByGameAccountIDResp = KuCache.getInstance().platformTransferSetting
    /**
     * Non-null flags for which gates are open. Only resetData refreshes this field.
     */
    private var mainSetting: GetPlatformTransferMainSettingResp = KuCache.getInstance().platformTransferMainSetting
    private var imgNbb: AppCompatImageView? = null
    private var imgJz: AppCompatImageView? = null
    private var imgKu: AppCompatImageView? = null
    private var imgBall: AppCompatImageView? = null
    private var tvNbb: TextView? = null
    private var tvJz: TextView? = null
    private var tvKu: TextView? = null
    private var tvBall: TextView? = null
    private var listener: SettingListener? = null
    private var popupWindow: TipPopupWindow? = null
    /**
     * Holds the last scheduled auto-dismiss so a newer tip can cancel it.
     */
    private var timer: Timer? = null

    init {
        initView(view)
    }

    fun setListener(listener: SettingListener?) {
        this.listener = listener
    }

    private fun initView(view: ViewGroup?) {
        mRootView = view
        view?.run {
            this.findViewById<View>(R.id.btnSettingSubmit).setOnClickListener(this@TransferSettingDelegate)
            this.findViewById<View>(R.id.btnSettingCancel).setOnClickListener(this@TransferSettingDelegate)
            this.findViewById<View>(R.id.rlNbb).setOnClickListener(this@TransferSettingDelegate)
            this.findViewById<View>(R.id.rlJz).setOnClickListener(this@TransferSettingDelegate)
            this.findViewById<View>(R.id.rlKu).setOnClickListener(this@TransferSettingDelegate)
            this.findViewById<View>(R.id.rlBall).setOnClickListener(this@TransferSettingDelegate)
            imgNbb = this.findViewById(R.id.imgNbb)
            imgNbb?.setOnClickListener(this@TransferSettingDelegate)
            imgJz = view.findViewById(R.id.imgJz)
            imgJz?.setOnClickListener(this@TransferSettingDelegate)
            imgKu = this.findViewById(R.id.imgKu)
            imgKu?.setOnClickListener(this@TransferSettingDelegate)
            imgBall = this.findViewById(R.id.imgBall)
            imgBall?.setOnClickListener(this@TransferSettingDelegate)
            tvNbb = this.findViewById(R.id.tvNbb)
            tvJz = this.findViewById(R.id.tvJz)
            tvKu = this.findViewById(R.id.tvKu)
            tvBall = this.findViewById(R.id.tvBall)
            this.findViewById<View>(R.id.rlJz).visibility = View.GONE
            this.findViewById<View>(R.id.vLine3).visibility = View.GONE
            // The Jz row is hidden, so the Ku row goes directly below the second divider
            val relativeLayoutParams: RelativeLayout.LayoutParams = this.findViewById<View>(R.id.rlKu).layoutParams as RelativeLayout.LayoutParams
            relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.vLine2)
        }
        setGatewayEnableAndSelect()
        initAlertPopupWindow()
    }

    /**
     * Restores the checkbox state from the cache, which also discards unsaved toggles. A null flag
     * shows as unselected because of the == true checks.
     */
    private fun setGatewayEnableAndSelect() {
        data = KuCache.getInstance().platformTransferSetting

        imgJz?.isSelected = data.gameI == true
        imgKu?.isSelected = data.gameII == true
        imgBall?.isSelected = data.gameIII == true
        imgNbb?.isSelected = data.gameIV == true

        // A closed gate gets the grey drawable, but its selected state still mirrors the cached
        // value.
        imgJz?.setImageResource(if (mainSetting.gameI) R.drawable.btn_checkbox_selector else R.drawable.btn_checkbox_selector_grey)
        imgKu?.setImageResource(if (mainSetting.gameII) R.drawable.btn_checkbox_selector else R.drawable.btn_checkbox_selector_grey)
        imgBall?.setImageResource(if (mainSetting.gameIII) R.drawable.btn_checkbox_selector else R.drawable.btn_checkbox_selector_grey)
        imgNbb?.setImageResource(if (mainSetting.gameIV) R.drawable.btn_checkbox_selector else R.drawable.btn_checkbox_selector_grey)
    }

    private fun initAlertPopupWindow() {
        popupWindow = mRootView?.context?.let {
            TipPopupWindow(it, 0, 0, TipPopupWindow.WindowStyle.WHITE_STYLE)
        }?.apply {
            setCenterInLayout()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Cancel drops local toggles by reloading the cached state.
            R.id.btnSettingCancel -> setGatewayEnableAndSelect()
            R.id.btnSettingSubmit -> run {
                // Returns early unless ClickUtil.isFastRequest(1000) returns true.
                if (!ClickUtil.isFastRequest(1000)) return@run
                // A null cached flag never equals the view's Boolean, so it counts as a change and
                // leads to updateMainSetting.
                if (data.gameI == imgJz?.isSelected && data.gameII == imgKu?.isSelected
                    && data.gameIII == imgBall?.isSelected && data.gameIV == imgNbb?.isSelected) {
                    listener?.onSubmit(null)
                } else listener?.updateMainSetting()
            }
            R.id.imgNbb, R.id.rlNbb -> {
                // Only an open gate can be toggled; a closed one shows its maintenance text
                // anchored on the row's label.
                if (mainSetting.gameIV) imgNbb?.apply { this.isSelected = !isSelected }
                else {
                    popupWindow?.setTip(R.string.auto_transfer_nbb_close)
                    showMaintainTip(tvNbb)
                }
            }
            R.id.imgJz, R.id.rlJz -> {
                if (mainSetting.gameI) imgJz?.apply { this.isSelected = !isSelected }
                else {
                    popupWindow?.setTip(R.string.auto_transfer_jz_close)
                    showMaintainTip(tvJz)
                }
            }
            R.id.imgKu, R.id.rlKu -> {
                if (mainSetting.gameII) imgKu?.apply { this.isSelected = !isSelected }
                else {
                    popupWindow?.setTip(R.string.auto_transfer_ku_close)
                    showMaintainTip(tvKu)
                }
            }
            R.id.imgBall, R.id.rlBall -> {
                if (mainSetting.gameIII) imgBall?.apply { this.isSelected = !isSelected }
                else {
                    popupWindow?.setTip(R.string.auto_transfer_ball_close)
                    showMaintainTip(tvBall)
                }
            }
        }
    }

    /**
     * Refreshes the main setting first, so both branches work with the latest open or closed
     * flags.
     */
    fun resetData(isCheck: Boolean) {
        mainSetting = KuCache.getInstance().platformTransferMainSetting
        if (isCheck) checkGatewayAvailable()
        else setGatewayEnableAndSelect()
    }

    private fun showMaintainTip(v: View?) {
        // Dismisses first so a popup already on screen is replaced and re-anchored on the new
        // label.
        popupWindow?.dismiss()
        postDelay()
        popupWindow?.showUp(v)
    }

    private fun postDelay() {
        // Cancelling the old timer stops an earlier tip's countdown from closing this one before
        // its three seconds are up.
        timer?.cancel()
        // A daemon timer thread runs the task, so the dismiss is posted back to the UI thread.
        timer = Timer(true)
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                (mRootView?.context as Activity).runOnUiThread { popupWindow?.dismiss() }
            }
        }, 3000)
    }

    /**
     * For each gate whose toggle differs from data, an open gate takes the new value and a closed
     * gate adds its title to the message. For example, with gameIV and gameII both changed and
     * both closed, the text becomes "<title>"、"<title>" followed by the auto_transfer_close
     * string.
     */
    private fun checkGatewayAvailable() {
        val builder = StringBuilder()
        // Kotlin reads this as (data.gameIV != isSelected) == true, which is plain inequality. A
        // null view gives null, so the row counts as changed unless the flag is also null.
        if (data.gameIV != imgNbb?.isSelected == true) {
            if (mainSetting.gameIV == true) {
                data.gameIV = imgNbb?.isSelected == true
            }
            else {
                builder.append("\"")
                .append(AppApplication.applicationContext.getString(R.string.game_sport_ku_title))
                .append("\"")
            }
        }

        if (data.gameI != imgJz?.isSelected == true) {
            if (mainSetting.gameI == true) {
                data.gameI = imgJz?.isSelected == true
            }
            else {
                // Adds the 、 separator only when an earlier title is already in the message.
                if (builder.isNotEmpty()) builder.append("、")
                builder
                    .append("\"")
                    .append(AppApplication.applicationContext.getString(R.string.game_sport_jiuzhou_title))
                    .append("\"")
            }
        }
        if (data.gameII != imgKu?.isSelected == true) {
            if (mainSetting.gameII == true) {
                // Unlike the gameIV and gameI rows, a missing view is stored here as true.
                data.gameII = imgKu?.isSelected ?: true
            }
            else {
                if (builder.isNotEmpty()) builder.append("、")
                builder
                    .append("\"")
                    .append(AppApplication.applicationContext.getString(R.string.game_alive_ku_title))
                    .append("\"")
            }
        }
        if (data.gameIII != imgBall?.isSelected == true) {
            if (mainSetting.gameIII == true) {
                data.gameIII = imgBall?.isSelected ?: true
            }
            else {
                if (builder.isNotEmpty()) builder.append("、")
                builder
                    .append("\"")
                    .append(AppApplication.applicationContext.getString(R.string.game_lottery_ball_title))
                    .append("\"")
            }
        }

        if (builder.isNotEmpty()) {
            val message = builder.append(" ").append(AppApplication.applicationContext.getString(R.string.auto_transfer_close))
            (mRootView?.context as Activity?)?.runOnUiThread {
                SimpleMessageDialog(mRootView?.context).run {
                    setDialogValue(message, false)
                    show()
                    setListener {
                        dismiss()
                        KuDialogHelper.dismissLoadingDialog()
                    }
                    setCanceledOnTouchOutside(false)
                }
            }
        }
        // Runs whether or not the dialog appeared; data keeps the old values for closed gates, and
        // isShow is false when any closed gate was reported.
        listener?.onSubmit(data, builder.isEmpty())
    }

    /**
     * Closes only the tip popup; a pending timer may still fire and call dismiss again.
     */
    fun dismiss() {
        popupWindow?.dismiss()
    }
}
