/*
 * Hosts the transfer setting layout and hands it to a TransferSettingDelegate, whose callbacks
 * become presenter calls. A submit with data sends it to the presenter, while a submit with null
 * data shows a blocking nothing-changed message; a main-setting refresh shows the loading dialog
 * before asking the presenter.
 */
package net.ku.ku.activity.platformTransfer.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.platformTransfer.NewPlatformTransferFragmentPresenter
import net.ku.ku.activity.platformTransfer.TransferSettingDelegate
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

class PlatformTransferSettingView(context: Context, val presenter: NewPlatformTransferFragmentPresenter) : RelativeLayout(context) {
    /**
     * Created after inflation, so the delegate receives this view with its layout already in
     * place.
     */
    private var settingDelegate: TransferSettingDelegate

    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.layout_platform_setting, this)
        settingDelegate = TransferSettingDelegate(this)
        settingDelegate.setListener(object : TransferSettingDelegate.SettingListener {
            override fun onSubmit(data: GetPlatformTransferSettingByGameAccountIDResp?, isShow: Boolean) {
                if (data != null) {
                    presenter.updatePlatformTransferSetting(data, isShow)
                }
                if (data == null) {
                    KuDialogHelper.showAndBlock(DialogMessage(context, AppApplication.applicationContext.getString(R.string.member_profile_warning_nothingChange)))
                }
            }

            override fun updateMainSetting() {
                KuDialogHelper.showLoadingDialog()
                presenter.getPlatformTransferMainSetting(true)
            }
        })
    }

    /**
     * Forwards the flag to the delegate's resetData.
     */
    fun updateSetting(isCheck: Boolean) {
        settingDelegate.resetData(isCheck)
    }

    fun dismissPopWindow() {
        settingDelegate.dismiss()
    }
}
