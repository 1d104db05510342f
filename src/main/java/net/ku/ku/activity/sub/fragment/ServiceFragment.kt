/*
 * Offers several customer-service routes. The online chat first checks the status setting and then
 * asks for a chat URL with the token. The LINE link opens the URL the API returns. A call-back
 * request checks whether it is allowed and then moves to ReCallFragment. The hotline dials on tap
 * after the CALL_PHONE permission and is copied on long press. Opening the view fetches the status
 * so the chat button reflects whether chat is open.
 */
package net.ku.ku.activity.sub.fragment

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ob.cslive.base.CSLiveSdk
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.sub.ServiceFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckAllowNewServiceCenterCallbackReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetCustomerServiceStatusSettingResp
import net.ku.ku.data.api.response.GetOnlineCSQQNumberResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.permission.Permission
import net.ku.ku.value.Key

/**
 * The customer-service hub (KU_INDEX_SERVICE): the online chat (CSLiveSdk with the URL the API
 * gives for the member's token), the LINE link, a call-back request (ReCallFragment) and the
 * hotline, which dials on a tap and is copied on a long press.
 */
class ServiceFragment : BaseFragment() {

    companion object {
        private const val ARG_TOKEN = "token"

        @JvmStatic
        fun getInstance(token: String?): ServiceFragment = ServiceFragment().apply {
            arguments = Bundle().apply { putString(ARG_TOKEN, token) }
        }
    }

    private val presenter = ServiceFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    private var token: String? = null
    private var tvOnlineService: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty token is treated as null, so token != null below means a non-empty token.
        token = arguments?.getString(ARG_TOKEN)?.takeIf { it.isNotEmpty() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_service, container, false)
        tvOnlineService = view.findViewById(R.id.tvOnlineService)
        tvOnlineService?.setOnClickListener {
            // The URL request is passed as the follow-up to the status check instead of being sent
            // directly.
            presenter.getCustomerServiceStatusSetting { presenter.getOnlineCSUrlResp(token) }
        }
        view.findViewById<View>(R.id.tvLineService).setOnClickListener { presenter.getLineLink() }
        view.findViewById<View>(R.id.tvReCallService).setOnClickListener {
            // The spinner and the flag sent to the presenter both depend on having a token.
            if (token != null) KuDialogHelper.showLoadingDialog()
            val req = CheckAllowNewServiceCenterCallbackReq().apply {
                // The stored GUID is sent as fingerIDX with the call-back check.
                fingerIDX = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
            }
            presenter.checkAllowReCallService(req, token != null, null, null)
        }
        // Read once when the view is built; the same value is shown, dialed and copied.
        val hotline = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ConsumerHotLine.toString())
        view.findViewById<TextView>(R.id.tvHotline).apply {
            text = hotline
            setOnClickListener {
                // Dialing needs CALL_PHONE; the permission request carries an explanation text,
                // and the closure runs with the result.
                Permission.Builder().permissions(arrayOf(Manifest.permission.CALL_PHONE))
                    .messages(arrayOf(R.string.ku_pms_phone_exp))
                    .with(this@ServiceFragment, context).build()
                    .execute(ServiceFragmentCheckPermissionClosure1x1(context, this@ServiceFragment))
            }
            setOnLongClickListener {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(Key.ConsumerHotLine.toString(), hotline))
                KuDialogHelper.showAndBlock(DialogMessage(this@ServiceFragment, hotline), ServiceFragmentCopyTextToClipboardClosure)
                // Returning true consumes the long press so no click follows.
                true
            }
        }
        // The true flag marks this as the initial status load; its result sets whether the chat
        // button is enabled.
        presenter.getCustomerServiceStatusSetting(true)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume.
        CSLiveSdk.csLiveCallback = ServiceFragmentOnResumeClosure()
        baseListener?.updateActionBar(R.string.main_footer_service)
    }

    /**
     * The online chat is offered only while the setting says it is open.
     */
    fun updateCustomerServiceStatusSetting(resp: DataResp<GetCustomerServiceStatusSettingResp>): Boolean {
        // The status is also returned so the caller can decide whether to continue.
        val status = resp.data.Status
        tvOnlineService?.isEnabled = status
        return status
    }

    fun goLineLink(resp: GetOnlineCSQQNumberResp) {
        // An empty QQPCUrl does nothing.
        if (resp.QQPCUrl.isNotEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.QQPCUrl)))
    }

    fun replaceOnlineServiceFragment(resp: DataResp<String>) {
        KuDialogHelper.dismissLoadingDialog()
        intoOnlineService(resp.data)
    }

    fun intoOnlineService(url: String?) {
        KuDialogHelper.dismissLoadingDialog()
        // A null or empty URL shows the maintenance message instead of opening chat.
        if (url.isNullOrEmpty()) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.service_online_maintain_message))
            return
        }
        // The SDK must be initialized with the URL and language before openCsLive.
        CSLiveSdk.init(url, getString(R.string.LanguageCode))
        CSLiveSdk.openCsLive(requireContext())
    }

    fun showMessage(message: String, view: View?, anchorView: View?) {
        KuDialogHelper.showAndBlock(DialogMessage(this, message))
    }

    fun goReCallPage() {
        // The true argument and the tag are passed to changeFragment for the call-back page.
        changeFragment(true, ReCallFragment.getInstance(), "KU_INDEX_RECALL")
    }
}
