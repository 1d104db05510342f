/*
 * Shows the member's name and level above a RecyclerView menu of member pages. The header is
 * filled first from the cached login info, then again when the presenter answers.
 * onActivityCreated queues three presenter requests through KuAppStateUtilKt, and onDestroyView
 * removes that queue and dismisses the share dialog. updateAdapterView acts on a competence-config
 * answer only while isBtnClick is set, and clears it. getMainList builds fresh rows on every call
 * and reads the transfer-closed flag from KuCache at that moment, so a rebuild reflects the
 * current flag.
 */
package net.ku.ku.activity.member

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.data.bean.Menu
import net.ku.ku.data.bean.MemberSubCategoryInfo
import net.ku.ku.dialog.ShareAppDialog
import net.ku.ku.dialog.ShareAppListDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper

/**
 * 會員中心: the member's name and level over the menu of member pages (MemberAdapter rows, the
 * record row expanding into SubMemberAdapter rows). Every row is routed by its KU_INDEX key
 * through MemberFragmentInitAdapterClosure1x1 to the host's changeFragment.
 */
class MemberFragment : BaseFragment() {
    /**
     * Assigned in onAttach. onResume and updateAdapterView use it, so reaching them before attach
     * would throw the lateinit access error.
     */
    lateinit var mListener: OnFragmentInteractionListener
    var mainAdapter: MemberAdapter? = null
    var shareAppDialog: ShareAppDialog? = null

    /**
     * Set when the transfer row asked for the competence config, so that its answer opens the
     * transfer page (or says it is closed).
     */
    var isBtnClick = false
    val presenter = MemberFragmentPresenter(this)
    /**
     * Built once, when the fragment is constructed, and handed to BaseFragment through
     * getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)

    private var tvMemberName: TextView? = null
    private var tvMemberLevel: TextView? = null

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> = fragmentPresenterDelegates

    interface OnFragmentInteractionListener {
        fun updateFooter()
        fun changeFragment(index: String, keepIndexFrg: Boolean = false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that is not an OnFragmentInteractionListener fails here with a RuntimeException
        // naming it, so mListener is always set once attach succeeds.
        if (context is OnFragmentInteractionListener) mListener = context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_member, container, false)
        tvMemberName = view.findViewById(R.id.tvMemberName)
        tvMemberLevel = view.findViewById(R.id.tvMemberLevel)
        val rvMember: RecyclerView = view.findViewById(R.id.rvMember)
        rvMember.layoutManager = LinearLayoutManager(context)
        // The closure gets this fragment as well as the context, so row taps can reach the
        // fragment's methods and its listener.
        mainAdapter = MemberAdapter(requireContext(), MemberFragmentInitAdapterClosure1x1(requireContext(), this))
        rvMember.adapter = mainAdapter
        // The first draw keeps the record row collapsed. Calling getMainList(true) later opens it.
        mainAdapter?.updateView(getMainList(false))
        // The share dialog's callback opens a share-list dialog loaded with the share link cached
        // in KuCache at the moment of the tap.
        shareAppDialog = ShareAppDialog(requireContext()) {
            ShareAppListDialog(requireContext()).apply { setShareLink(KuCache.getInstance().getShareAppLink() ?: "") }.show()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Cached info marked fake is skipped, so only real login data fills the header before the
        // presenter answers.
        KuCache.getInstance().getLoggedInInfo().takeIf { !it.isFake }?.let { updateLoggedInInfo(it.`object`) }
        // The three requests run together as one queued task keyed by this class. onDestroyView
        // removes the entry by the same key.
        KuAppStateUtilKt.instance.addQueue({
            presenter.getLoggedInInfo()
            presenter.getIsMemberAlertGiftCashFlow()
            presenter.getShareAppDownloadUrl()
        }, this::class.java, "onActivityCreated")
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.main_action_bar_member)
        mListener.updateFooter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        KuAppStateUtilKt.instance.removeQueue(this::class.java)
        // Dismissed together with the view, so the dialog does not stay on screen after its
        // fragment's view is gone.
        shareAppDialog?.dismiss()
    }

    /**
     * The menu rows. [isExpandRecord] opens the record row with its sub-rows.
     */
    fun getMainList(isExpandRecord: Boolean): List<Menu> {
        // Labels come from the application context, so building the list needs no attached
        // fragment context.
        val ctx = AppApplication.applicationContext
        // Read on every call. It is passed to the transfer row as its last argument, so rows
        // rebuilt after the flag changes carry the new value.
        val transferOpen = !KuCache.getInstance().isMemberTransferClosed
        // The record row's sub-rows. Only the transfer record gets false as its third argument.
        val records = arrayListOf(
            MemberSubCategoryInfo("KU_INDEX_RECORD", ctx.getString(R.string.main_record), true),
            MemberSubCategoryInfo("KU_INDEX_POINTS", ctx.getString(R.string.member_menu_points), true),
            MemberSubCategoryInfo("KU_INDEX_TRANSFER_RECORD", ctx.getString(R.string.member_menu_transfer_record), false)
        )
        return arrayListOf(
            Menu("KU_INDEX_MEMINFO", R.drawable.icon_member_profile, ctx.getString(R.string.member_profile_main_profile)),
            Menu("KU_INDEX_MODIFY_PSD", R.drawable.icon_member_password, ctx.getString(R.string.main_modify_psd)),
            Menu("KU_INDEX_QUICKLOGIN", R.drawable.icon_member_quick_login, ctx.getString(R.string.member_menu_quick_login), true),
            Menu("KU_INDEX_ACCOUNT_RECORD_SPINNER", R.drawable.icon_member_record, R.drawable.icon_member_record_selected,
                ctx.getString(R.string.member_menu_account_record), records).apply { expand = isExpandRecord },
            Menu("KU_INDEX_TRANSFER_SETTING", R.drawable.icon_member_transfer_setting, ctx.getString(R.string.member_menu_transfer_setting)),
            Menu("KU_INDEX_TURN", R.drawable.icon_member_transfer, R.drawable.icon_member_transfer,
                ctx.getString(R.string.member_menu_member_transfer), transferOpen),
            Menu("KU_INDEX_SHARE", R.drawable.icon_member_share, ctx.getString(R.string.member_menu_share), true),
            Menu("KU_INDEX_HELP", R.drawable.icon_member_help, ctx.getString(R.string.member_menu_help)),
            Menu("KU_INDEX_ABOUT", R.drawable.icon_member_about, ctx.getString(R.string.member_menu_about), true),
            Menu("KU_INDEX_LOGOUT", R.drawable.icon_member_logout, ctx.getString(R.string.member_menu_logout), false, true)
        )
    }

    /**
     * The competence config came back. After a tap on the transfer row the transfer page opens,
     * or, when member transfer is closed, a tip whose answer redraws that row (hidden then).
     */
    fun updateAdapterView(resp: GetCompetenceAppConfigResp?, pos: Int?) {
        // The loading dialog and the footer are reset for every answer. Only then is isBtnClick
        // checked and cleared, so a second answer cannot open the page twice.
        KuDialogHelper.dismissLoadingDialog()
        mListener.updateFooter()
        if (!isBtnClick) return
        isBtnClick = false
        // A null response is treated like a closed transfer: both show the tip. Example: resp
        // non-null and isMemberTransferClosed false leads to changeFragment("KU_INDEX_TURN").
        if (resp != null && !KuCache.getInstance().isMemberTransferClosed) {
            mListener.changeFragment("KU_INDEX_TURN")
        } else {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.main_memberCenter_tip_message),
                MemberFragmentUpdateAdapterViewClosure(pos, this))
        }
    }

    fun getIsMemberAlertGiftCashFlow(data: Boolean?) {
        // Only an explicit true shows the alert. Both null and false do nothing.
        if (data == true) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_gift_cash_flow_alert),
                MemberFragmentGetIsMemberAlertGiftCashFlowClosure)
        }
    }

    fun updateLoggedInInfo(data: GetLoggedInInfoResp?) {
        data ?: return
        // An empty nickname shows the account ID alone. Otherwise the header reads like "Ace
        // (ace01)" for nickname "Ace" and ID "ace01".
        tvMemberName?.text = if (data.nickName.isEmpty()) data.accountID else "${data.nickName} (${data.accountID})"
        tvMemberLevel?.text = data.LevelTypeName
    }

    fun updateShareQrCode(url: String?) {
        // The share dialog is created in onCreateView. requireContext throws if the fragment is no
        // longer attached.
        shareAppDialog?.generateQrCodeImg(url, requireContext())
    }

    companion object {
        @JvmStatic
        fun newInstance(): MemberFragment {
            val fragment = MemberFragment()
            // Starts with an empty arguments bundle.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
