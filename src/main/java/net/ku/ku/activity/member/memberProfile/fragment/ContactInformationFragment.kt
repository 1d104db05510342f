/*
 * Shows and edits a member's contact profile (nickname, email, province, city, address, SMS and
 * gift toggles) next to masked phone and account-name rows. A queued task asks
 * ContactInformationPresenter for member info, and the presenter replies through public callbacks
 * such as updateView and memberIndexVerifyPass. updateView first requires the withdrawal secret
 * code. Without one (member status 1 to 3) it prompts the user to set it; with one, it shows
 * VerifyWithdrawalDialog and fills the form only when verifyWithdrawPWDSuccess calls it again. On
 * submit, server-loaded before* fields are diffed against current edits into a ModifyContent list
 * for updateMemberContactInfo. A layout listener pads the view for the soft keyboard, and
 * SuggestionAdapter completes email domains.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Collections

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.memberProfile.ContactInformationPresenter
import net.ku.ku.activity.withdrawals.adapter.CityAdapter
import net.ku.ku.activity.withdrawals.adapter.ProvincesAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp
import net.ku.ku.data.api.response.VerifyWithdrawPwdResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.VerifyAccountDialog
import net.ku.ku.dialog.VerifyWithdrawalDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.IDVerificationUtil
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuGeoUtil
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.ViewHelper
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.android.KeyboardVIew

/**
 * The fragment is its own click listener for the form controls and its own global layout listener
 * on the scroll view. Both are registered in initView, and the layout listener is removed again in
 * onDestroyView.
 */
class ContactInformationFragment : BaseFragment(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var rlRoot: RelativeLayout
    private lateinit var tvNicknameWaring: TextView
    private lateinit var llNickname: RelativeLayout
    private lateinit var tvProvince: TextView
    private lateinit var tvCity: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var imgPhoneCheck: AppCompatImageView
    private lateinit var edtNickname: EditText
    private lateinit var edtMail: EditText
    private lateinit var edtAddress: EditText
    private lateinit var tvAccountName: TextView
    private lateinit var btnAccount: AppCompatButton
    private lateinit var imgAccountCheck: AppCompatImageView
    private lateinit var rvMail: RelativeLayout
    private lateinit var rvMailSuggest: RecyclerView
    private lateinit var rootView: NestedScrollView
    private lateinit var vFilling: View
    private lateinit var vMarginBottom: View
    private lateinit var rlName: RelativeLayout
    private lateinit var rlAccountName: RelativeLayout
    private lateinit var imgReceiver: AppCompatImageView
    private lateinit var imgGift: AppCompatImageView
    private lateinit var btnSubmit: AppCompatButton
    private var provincesAdapter: ProvincesAdapter? = null
    private lateinit var citiesAdapter: CityAdapter
    private lateinit var softKeyboard: KeyboardVIew
    private lateinit var rlWithdrawalDialog: View
    private lateinit var withdrawalDialog: View
    private lateinit var vWithdrawalDialogMargin: View
    private lateinit var suggestionAdapter: SuggestionAdapter
    private val keyboardShowListener = KeyboardShowListener()
    /**
     * The before* fields hold the values last loaded from the server. The after* fields, plus
     * provincesID and cityID, hold the user's current choices. The submit handler compares each
     * pair to decide what changed.
     */
    private var beforeIsReceiveSMS = false
    private var afterIsReceiveSMS = false
    private var afterIsGift = false
    private lateinit var accountDialog: View
    private lateinit var rlAccountDialog: View
    private lateinit var vAccountDialogMargin: View
    /**
     * Both verification dialogs stay null when no context exists at creation time, so every use of
     * them goes through safe calls.
     */
    private var verifyAccountDialog: VerifyAccountDialog? = null
    private var verifyWithdrawalDialog: VerifyWithdrawalDialog? = null

    private var beforeProvincesID = 0
    private var beforeCityID = 0
    private var beforeAddress: String? = null
    private var beforeEmail: String? = null
    private var beforeIsGift = true
    private var beforeNickname: String? = null
    private var fragment: Fragment? = null
    /**
     * The current province and city selection is assigned only by the selection dialogs'
     * callbacks, and the submit checks treat 0 as nothing chosen. afterProvinceName and
     * afterCityName go into the change log alongside the IDs.
     */
    private var provincesID = 0
    private var cityID = 0
    private var afterProvinceName: String? = null
    private var afterCityName: String? = null
    private var provincesDialog: Dialog? = null
    private var citiesDialog: Dialog? = null
    /**
     * Set once onGlobalLayout has auto-scrolled for the focused address field while the keyboard
     * is up, so it does not scroll again. The focus listener clears it when the address field
     * loses focus.
     */
    private var isScrolled: Boolean = false
    /**
     * Masked and unmasked phone and email values. memberIndexVerifyPass chooses which value of
     * each pair is displayed, depending on the verification result.
     */
    private var noMaskCellPhone: String? = null
    private var updateDialog: SimpleMessageDialog? = null
    private var noMaskEmail: String? = null
    private var beforeProvinceName: String? = null
    private var beforeCityName: String? = null
    private var doFirstWeChatClear = false
    private var doFirstQQClear = false
    private var maskCellPhone: String? = null
    private var maskEmail: String? = null
    private var setProtectPasswordDialog: SimpleMessageDialog? = null  //跳轉個人安全選項用的dialog
    /**
     * Records whether VerifyWithdrawalDialog has already been shown; updateView fills the form
     * only once this is true. The forgot-password path resets it so that the dialog appears again.
     */
    private var hadVerifyPSecDialog = false
    /**
     * Message returned by a successful withdrawal-password check. It is forwarded with every
     * updateMemberContactInfo request and stays empty until the check succeeds.
     */
    private var verifyWithdrawSECMessage = ""

    private var accountName: String? = null
    private var accountID: String? = null
    /**
     * Becomes true after getMaskIdentity delivers a masked ID. It switches the account dialog's
     * submit from local ID validation plus checkIdentityExist to presenter.verifyIdentity.
     */
    var hasMaskID = false

    private val cache = KuCache.getInstance()

    /**
     * The presenter receives this fragment and is passed to initLifecycleDelegates, so the base
     * class can reach it through getFragmentPresenterDelegates.
     */
    private val presenter: ContactInformationPresenter = ContactInformationPresenter(this)
    private val fragmentPresenterDelegates: Array<out FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates


    /**
     * Host callbacks for the footer bar and the content dialog. Taken from the activity in
     * onCreate, replaced by a child fragment in onAttachFragment, and cleared in onDetach.
     */
    private var mListener: LocateProvider.OnMemberFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListener = activity as? LocateProvider.OnMemberFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_member_profile, container, false)
        initView(root)
        // Special accounts get the read-only variant of the form. This must run after initView,
        // because it touches the views that initView binds.
        if (cache.isSpecialAccount()) specialAccountEnable()
        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fetches are queued through KuAppStateUtilKt under this class, and onDestroyView
        // removes that class's queue entries. The loading dialog stays up until a presenter
        // callback such as updateView dismisses it.
        KuAppStateUtilKt.getInstance().addQueue({
            KuDialogHelper.showLoadingDialog()
            presenter.getMemberFrontendInfo()
            presenter.getMemberCenterSwitch()
        }, this.javaClass, "onActivityCreated")
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.member_profile_main_profile)
    }

    /**
     * Locks the form for a special account: the account button, email, province and city rows,
     * address and both toggles stop accepting input and are greyed out. The nickname field stays
     * editable.
     */
    private fun specialAccountEnable() {
        btnAccount.isClickable = false
        btnAccount.setBackgroundResource(R.drawable.btn_color_bbb_background)
        edtMail.isFocusable = false
        edtMail.isFocusableInTouchMode = false
        edtMail.isEnabled = false

        rootView.findViewById<View>(R.id.llProvince).isClickable = false
        rootView.findViewById<View>(R.id.llCity).isClickable = false
        edtAddress.isFocusable = false
        edtAddress.isFocusableInTouchMode = false
        edtAddress.isEnabled = false
        imgReceiver.setBackgroundResource(R.drawable.bg_circle_bbbbbb)
        imgReceiver.isClickable = false
        imgGift.setBackgroundResource(R.drawable.bg_circle_bbbbbb)
        imgGift.isClickable = false
    }

    /**
     * Binds views and wires listeners, filters and dialogs. The dialog and suggestion setup must
     * come before the email watcher and before any presenter callback, because citiesAdapter and
     * suggestionAdapter are lateinit and are used there.
     */
    private fun initView(root: View) {


        rlRoot = root.findViewById(R.id.rlRoot)
        rootView = root.findViewById(R.id.rootView)
        tvProvince = root.findViewById(R.id.tvProvince)
        tvCity = root.findViewById(R.id.tvCity)
        tvPhoneNumber = root.findViewById(R.id.tvPhoneNumber)
        imgPhoneCheck = root.findViewById(R.id.imgPhoneCheck)
        llNickname = root.findViewById(R.id.llNickname)
        edtNickname = root.findViewById(R.id.edtNickname)
        tvNicknameWaring = root.findViewById(R.id.tvNicknameWaring)
        rvMail = root.findViewById(R.id.rvMail)
        edtMail = root.findViewById(R.id.edtMail)
        edtAddress = root.findViewById(R.id.edtAddress)
        rvMailSuggest = root.findViewById(R.id.rvMailSuggest)
        rlAccountName = root.findViewById(R.id.rlAccountName)
        tvAccountName = root.findViewById(R.id.tvAccountName)
        btnAccount = root.findViewById(R.id.btnAccount)
        imgAccountCheck = root.findViewById(R.id.imgAccountCheck)
        softKeyboard = root.findViewById(R.id.softKeyboard)
        vFilling = root.findViewById(R.id.vFilling)
        vMarginBottom = root.findViewById(R.id.vMarginBottom)
        imgReceiver = root.findViewById(R.id.imgReceiver)
        imgGift = root.findViewById(R.id.imgGift)
        fragment = this
        val listener = this
        root.findViewById<View>(R.id.llProvince).setOnClickListener(listener)
        root.findViewById<View>(R.id.llCity).setOnClickListener(listener)
        btnSubmit = root.findViewById(R.id.btnSubmit)
        rlName = root.findViewById(R.id.rlAccountName)
        btnSubmit.setOnClickListener(listener)
        imgReceiver.setOnClickListener(listener)
        imgGift.setOnClickListener(listener)

        rlAccountName.setBackgroundColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorWhite))
        btnAccount.background = KResourceUtil.getSimpleBackground(R.color.color_ff9c00, null, AppApplication.convertDpToPixelF(context, 3f))
        btnAccount.setOnClickListener(this)
        edtNickname.onFocusChangeListener = keyboardShowListener
        edtAddress.onFocusChangeListener = keyboardShowListener
        edtMail.onFocusChangeListener = keyboardShowListener
        edtNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Reacts only while the fragment is resumed. An empty nickname shows the warning
                // and a red border; any other text clears both.
                if (this@ContactInformationFragment.isResumed) {
                    tvNicknameWaring.visibility = View.GONE
                    llNickname.setBackgroundResource(R.drawable.btn_service_normal_background)
                    if (editable != null) {
                        if (editable.isEmpty()) {
                            tvNicknameWaring.visibility = View.VISIBLE
                            llNickname.setBackgroundResource(R.drawable.btn_service_normal_background_red)
                        }
                    }
                }
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // A length limit from resources plus a content filter. When KuRegexUtil.checkNickname
        // matches the typed text, the filter returns the replaced span of dest, which cancels the
        // insertion; returning null keeps the text as typed.
        val integer = AppApplication.applicationContext.resources.getInteger(R.integer.nickname_input_length)
        edtNickname.filters = arrayOf(
            InputFilter.LengthFilter(integer),
            InputFilter { source, start, end, dest, dstart, dend ->
                if (KuRegexUtil.checkNickname(source.toString())) dest.subSequence(dstart, dend) else null
            }
        )


        // Every focus change hides the email suggestions. Leaving the address field resets
        // isScrolled so the next keyboard opening scrolls again, and a focused nickname scrolls
        // the view to the top of rlName.
        keyboardShowListener.setOnKeyboardfocusChangeListener { view, hasFocus ->
            rvMailSuggest.visibility = View.GONE
            val id = view.id
            if (id == edtAddress.id && !hasFocus) {
                isScrolled = false
            }
            if (edtNickname.hasFocus()) {
                rootView.scrollTo(0, rlName.top)
            }
        }
        // Email is capped at 40 characters. Address is capped at 50, and any input that
        // KuRegexUtil.checkAddress matches is replaced by an empty string, which drops it.
        edtMail.filters = arrayOf(InputFilter.LengthFilter(40))
        edtAddress.filters = arrayOf(
            InputFilter.LengthFilter(50),
            InputFilter { source, start, end, dest, dstart, dend -> if (KuRegexUtil.checkAddress(source.toString())) "" else null }
        )

        // Order matters here. initCitiesDialog assigns citiesAdapter, which the province callback
        // and setAddress use, and setSuggestion creates suggestionAdapter before the email watcher
        // below can call it.
        initVerifyWithdrawalDialog()

        initVerifyAccountDialog(root)
        initCitiesDialog()
        initProvincesDialog()
        setSuggestion()

        edtMail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Each non-empty change refilters the suggestions, but the list is revealed only
                // while the mail field has focus. Clearing the field hides the list.
                if (charSequence.isNotEmpty()) {
                    suggestionAdapter.setText(charSequence.toString())
                    if (rvMailSuggest.visibility != View.VISIBLE && edtMail.isFocused) {
                        rvMailSuggest.visibility = View.VISIBLE
                    }
                } else {
                    rvMailSuggest.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // Success dialog. Confirming it reloads member info, so updateView re-bases every before*
        // field on the saved values.
        updateDialog = SimpleMessageDialog(
            context,
            AppApplication.applicationContext.getString(R.string.dialog_update_successfully), true
        ) {
            presenter.getMemberFrontendInfo()
            updateDialog?.dismiss()
        }
        callBackCount = 0


        rlWithdrawalDialog = root.findViewById(R.id.rlWithdrawalDialog)
        withdrawalDialog = root.findViewById(R.id.withdrawalDialog)
        vWithdrawalDialogMargin = root.findViewById(R.id.vWithdrawalDialogMargin)
        // onGlobalLayout reads the withdrawal-dialog views bound just above and the account-dialog
        // views bound below. All of them are assigned before initView returns, which is before any
        // layout pass.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)

        accountDialog = root.findViewById(R.id.accountDialog)
        rlAccountDialog = root.findViewById(R.id.rlAccountDialog)
        vAccountDialogMargin = root.findViewById(R.id.vAccountDialogMargin)

    }


    /**
     * Creates the withdrawal-password dialog only when a context exists. Closing the dialog leaves
     * the page, submitting sends the password to the presenter, and forgot-password opens the
     * reset flow.
     */
    private fun initVerifyWithdrawalDialog() {
        context?.let {
            verifyWithdrawalDialog = VerifyWithdrawalDialog(it).also { dialog ->
                dialog.setListener(object : VerifyWithdrawalDialog.OnDialogListener {
                    override fun imgCloseOnclick() {
                        popFragmentWithList()
                    }

                    override fun btnSubmitOnclick() {
                        // Runs inside KuNetworkUtil.run. It bails out if the dialog is gone or
                        // reports an input error; otherwise it switches the button to its sending
                        // state before calling the presenter.
                        KuNetworkUtil.getInstance().run(context, networkCallback@{
                            if (verifyWithdrawalDialog == null) return@networkCallback
                            verifyWithdrawalDialog?.let { dialog ->
                                if (dialog.isError()) return@networkCallback
                                verifyWithdrawalDialog?.btnSubmitSending()
                                verifyWithdrawalDialog?.edtPwd?.let { edtPwd ->
                                    presenter.verifyWithdrawPWD(edtPwd)
                                }
                            }
                        })
                    }

                    override fun btnForgetPwdOnclick() {
                        // Resetting the flag makes updateView show this dialog again when the
                        // profile reloads after the reset flow.
                        hadVerifyPSecDialog = false
                        changeFragment(
                            true,
                            LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(
                                2,
                                this@ContactInformationFragment.javaClass.simpleName
                            ),
                            "KU_INDEX_FORGET_PASSWORD"
                        )
                    }
                })
            }
        }
    }

    /**
     * Account-ID dialog whose submit validates the typed identity and routes it to the presenter.
     * The route taken depends on hasMaskID.
     */
    private fun initVerifyAccountDialog(root: View) {
        context?.let { verifyAccountDialog = VerifyAccountDialog(it) }
        verifyAccountDialog?.apply {
            val text = findViewById<EditText>(R.id.edtIDName)
            val tvError = findViewById<TextView>(R.id.tvError)
            findViewById<View>(R.id.btnSubmit).setOnClickListener {
                KuNetworkUtil.getInstance().run(this.context, {
                    val identity: String = inputText()
                    // Empty input always produces an error. Without a masked ID, the input must
                    // also pass IDVerificationUtil.checkIdentity and is then sent to
                    // checkIdentityExist; with a masked ID, it goes straight to verifyIdentity.
                    if ("" == identity) {
                        tvError.setText(R.string.ku_common_field_noEmpty)
                        tvError.visibility = View.VISIBLE
                        text.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
                    } else if (!hasMaskID && !IDVerificationUtil.checkIdentity(identity)) {
                        tvError.setText(R.string.member_profile_warning_idNum)
                        tvError.visibility = View.VISIBLE
                        text.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
                    } else {
                        KuDialogHelper.showLoadingDialog()
                        if (hasMaskID) presenter.verifyIdentity(identity) else presenter.checkIdentityExist(identity)
                    }
                })
            }
            text.addTextChangedListener(
                ContactInformationFragmentInitVerifyAccountDialogClosure2x2(
                    this, tvError, text, this@ContactInformationFragment
                )
            )
        }
    }

    /**
     * Loads the domain templates from R.array.emailSuggestions into SuggestionAdapter. Choosing a
     * suggestion writes it into the mail field, moves the cursor to the end and hides the list.
     */
    private fun setSuggestion() {
        val stringArray = resources.getStringArray(R.array.emailSuggestions)
        suggestionAdapter = SuggestionAdapter(stringArray.toList())
        rvMailSuggest.setHasFixedSize(true)
        rvMailSuggest.layoutManager = LinearLayoutManager(context)
        rvMailSuggest.adapter = suggestionAdapter
        suggestionAdapter.setItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(text: String) {
                edtMail.setText(text)
                edtMail.setSelection(edtMail.text.toString().length)
                rvMailSuggest.visibility = View.GONE
            }
        })
        suggestionAdapter.dataChangedListener = object : OnDataChangedListener {
            // Sizes the list at 35dp per row, capped at six rows. For example, 3 matches give
            // 105dp and 10 matches give 210dp.
            override fun onDataChanged(size: Int) {
                var size = size
                if (size >= 6) {
                    size = 6
                }
                if (context != null) {
                    rvMailSuggest.layoutParams.height = AppApplication.convertDpToPixel(context, 35 * size)
                }
                rvMailSuggest.requestLayout()
            }
        }
    }


    /**
     * Refreshes the footer bar, then decides whether to block the page. An additionally registered
     * account gets registered_not_complete; otherwise, an isMemberCenter whose toUpperCaseE form
     * is not TRUE gets main_memberCenter_tip_message. A null message leaves the page usable.
     */
    fun getMemberCenterSwitch(resp: GetMemberCenterSwitchResp) {
        mListener?.updateFooterBar(KuCache.getInstance().competenceAppConfigResp)
        var errorMsg: String? =
            if (KuCache.getInstance().isRegisteredAdditionally) {
                AppApplication.applicationContext.getString(R.string.registered_not_complete)
            } else if (AppCompatTextViewExtensions.run { resp.isMemberCenter.toUpperCaseE() } != "TRUE") {
                AppApplication.applicationContext.getString(R.string.main_memberCenter_tip_message)
            } else {
                null
            }
        if (!errorMsg.isNullOrEmpty()) {
            showMaintainDialog(errorMsg)
        }
    }

    /**
     * Clears the host content dialog, then switches to the fragment registered under KuCache's
     * fragment index. If no fragment is registered there, it pops back instead.
     */
    private fun closeMaintainView() {
        mListener?.hideContentDialogAndClear()
        val fragmentIndex = KuCache.getInstance().getFragmentIndex(true)
        val fragment: BaseFragment? = mListener?.whichRegisteredFragment(fragmentIndex)
        if (fragment != null) {
            changeFragment(false, fragment, fragmentIndex)
        } else {
            popFragmentWithList()
        }
    }

    /**
     * Re-enables the submit button and builds the maintenance view, whose close and confirm
     * controls both leave through closeMaintainView. The view is shown only while the fragment is
     * visible, after the account dialog and the loading dialog are dismissed.
     */
    fun showMaintainDialog(tip: String?) {
        resetBtnSubmit()
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_main_tain, null, false)
        contentView.findViewById<View>(R.id.llDialogClose).setOnClickListener {
            closeMaintainView()
        }
        contentView.findViewById<View>(R.id.btnConfirm).setOnClickListener {
            closeMaintainView()
        }
        (contentView.findViewById<View>(R.id.tvTip) as TextView).text = tip
        if (isVisible) {
            dismissDialog()
            KuDialogHelper.dismissLoadingDialog()
            mListener?.showContentDialogWithView(contentView)
        }
    }

    /**
     * Matches the loaded beforeProvincesID and beforeCityID against a fresh province list, checks
     * the matches in both adapters and shows their names. It stops at the first province match; if
     * no ID matches, the labels and before*Name fields keep their previous values.
     */
    private fun setAddress() {
        val provincesList =
            KuGeoUtil.getProvincesList(
                context,
                AppApplication.applicationContext.getString(R.string.member_profile_province),
                AppApplication.applicationContext.getString(R.string.member_profile_city)
            )
        for ((index, provinces) in provincesList.withIndex()) {
            if (provinces.provincesID == beforeProvincesID) {
                provinces.isChecked = true
                provincesAdapter?.onChange(provincesList, index)
                tvProvince.text = provinces.provincesName
                beforeProvinceName = provinces.provincesName
                val cityInfo = provinces.cityInfo
                for ((index1, city) in cityInfo.withIndex()) {
                    if (city.cityID == beforeCityID) {
                        city.setChecked(true)
                        citiesAdapter.onChange(cityInfo, index1)
                        tvCity.text = city.cityName
                        beforeCityName = city.cityName
                        break
                    }
                }
                break
            }
        }
    }

    /**
     * Every attached child fragment must implement the member interaction listener. A child that
     * does becomes mListener; one that does not throws RuntimeException.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is LocateProvider.OnMemberFragmentInteractionListener) {
            mListener = childFragment
        } else {
            throw RuntimeException("$childFragment must implement OnMemberFragmentInteractionListener")
        }
    }

    /**
     * Undoes the queue from onActivityCreated and the layout listener from initView;
     * removeGlobalOnLayoutListener is the older API name used before Jelly Bean. It also dismisses
     * the account, protect-password and host content dialogs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KuAppStateUtilKt.getInstance().removeQueue(this.javaClass)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else {
            rootView.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
        dismissDialog()
        setProtectPasswordDialog?.dismiss()
        mListener?.hideContentDialogAndClear()
    }


    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Callbacks a host provides for replacing fragments, updating the footer bar, resolving
     * registered fragments and showing or clearing a content dialog.
     */
    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: Fragment?)
        fun updateFooterBar(competenceAppConfigResp: GetCompetenceAppConfigResp)
        fun whichRegisteredFragment(index: String): BaseFragment?
        fun showContentDialogWithView(view: View)
        fun hideContentDialogAndClear()
    }

    /**
     * Cities dialog whose adapter starts empty and is filled when a province is chosen or
     * setAddress runs. Picking a city closes the dialog and records its name and ID as the new
     * selection.
     */
    private fun initCitiesDialog() {
        citiesDialog = context?.let { Dialog(it) }
        citiesDialog?.let { dialog ->
            dialog.setContentView(R.layout.dialog_provinces)
            val rvDivisions = dialog.findViewById<RecyclerView>(R.id.rvDivisions)

            rvDivisions.setHasFixedSize(true)
            rvDivisions.layoutManager = LinearLayoutManager(dialog.context)
            rvDivisions.addItemDecoration(DividerItemDecoration(dialog.context, RecyclerView.VERTICAL))
            citiesAdapter = CityAdapter(arrayListOf()) {
                dialog.dismiss()
                tvCity.text = it.cityName
                afterCityName = it.cityName
                cityID = it.cityID
            }
            rvDivisions.adapter = citiesAdapter
        }
    }

    /**
     * Provinces dialog, which shares the dialog_provinces layout with the cities dialog. Picking a
     * different province stores it and reloads the cities adapter with that province's cities;
     * cityID keeps its old value until a city is picked.
     */
    private fun initProvincesDialog() {
        provincesDialog = context?.let { Dialog(it) }
        provincesDialog?.let { dialog ->
            dialog.setContentView(R.layout.dialog_provinces)
            val rvDivisions = dialog.findViewById<RecyclerView>(R.id.rvDivisions)
            rvDivisions.setHasFixedSize(true)
            rvDivisions.layoutManager = LinearLayoutManager(dialog.context)
            rvDivisions.addItemDecoration(DividerItemDecoration(dialog.context, RecyclerView.VERTICAL))

            provincesAdapter = ProvincesAdapter(arrayListOf()) {
                dialog.dismiss()
                tvProvince.text = it.provincesName
                if (it.provincesID != provincesID) {
                    afterProvinceName = it.provincesName
                    provincesID = it.provincesID
                    citiesAdapter.onChange(it.cityInfo)
                }
            }
            rvDivisions.adapter = provincesAdapter


            val provincesList =
                KuGeoUtil.getProvincesList(
                    dialog.context,
                    AppApplication.applicationContext.getString(R.string.member_profile_province),
                    AppApplication.applicationContext.getString(R.string.member_profile_city)
                )
            // Marks the first entry as checked by default, so the province list must not be empty.
            provincesList[0].isChecked = true
            provincesAdapter?.onChange(provincesList)
        }
    }

    /**
     * Dismisses only the account dialog; the withdrawal and protect-password dialogs are handled
     * elsewhere.
     */
    private fun dismissDialog() {
        verifyAccountDialog?.dismiss()
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Opens the account dialog and fetches the masked identity. getMaskIdentity then
            // closes the loading dialog and sets hasMaskID.
            R.id.btnAccount -> {
                verifyAccountDialog?.let {
                    it.show()
                    KuDialogHelper.showLoadingDialog()
                    presenter.getMaskIdentity()
                }
            }
            R.id.btnSubmit -> {
                // Clearing focus first ends editing and fires the focus listener before the field
                // values are read.
                edtAddress.clearFocus()
                edtMail.clearFocus()
                edtNickname.clearFocus()
                // Continues only when ClickUtil.isFastRequest(1000) returns true.
                if (!ClickUtil.isFastRequest(1000)) return
                KuNetworkUtil.getInstance().run(context, network@ {
                    val modifyContentList = ArrayList<ModifyContent>()
                    val address = edtAddress.text.toString()
                    val edtEmail = edtMail.text.toString()
                    // If the mail field still shows the masked email, the unmasked email is sent
                    // instead.
                    val afterEmail = if (edtEmail == maskEmail) "$noMaskEmail" else edtEmail
                    // A single builder produces each ModifyContent entry. Every field whose before
                    // and current values differ adds a before/after record to the change list.
                    val builder = ModifyContent.Builder(context)
                    if (beforeProvincesID != provincesID) {
                        val content = builder
                            .modifyProvincesID(beforeProvincesID, beforeProvinceName, provincesID, afterProvinceName)
                        modifyContentList.add(content)
                    }
                    if (beforeCityID != cityID) {
                        val content = builder
                            .modifyCityID(beforeCityID, beforeCityName, cityID, afterCityName)
                        modifyContentList.add(content)
                    }
                    if (beforeAddress != address) {
                        val content = builder
                            .modifyAddress(beforeAddress, address)
                        modifyContentList.add(content)
                    }
                    if (beforeEmail != afterEmail) {
                        val content = builder
                            .modifyEmail(beforeEmail, afterEmail)
                        modifyContentList.add(content)
                    }
                    if (edtNickname.text.toString() != beforeNickname) {
                        val content = builder
                            .modifyNickName(beforeNickname, edtNickname.text.toString())
                        modifyContentList.add(content)
                    }
                    if (beforeIsReceiveSMS != afterIsReceiveSMS) {
                        val content = builder
                            .modifyIsReceiveSMS(beforeIsReceiveSMS, afterIsReceiveSMS)
                        modifyContentList.add(content)
                    }
                    if (beforeIsGift != afterIsGift) {
                        val content = builder
                            .modifyIsGift(beforeIsGift, afterIsGift)
                        modifyContentList.add(content)
                    }
                    // An empty nickname aborts the submit after focusing the field, even though
                    // the change list was already built.
                    if (edtNickname.text.toString() == "") {
                        edtNickname.requestFocus()
                        return@network
                    }
                    // Uses the same conditions as the list entries above. When nothing differs,
                    // control falls through to the nothing-changed warning at the end.
                    if (beforeEmail != afterEmail || beforeAddress != address || afterIsReceiveSMS != beforeIsReceiveSMS || afterIsGift != beforeIsGift || edtNickname.text.toString() != beforeNickname || beforeProvincesID != provincesID || beforeCityID != cityID) {
                        // a special account cannot modify anything, so it falls through to the "nothing changed" warning
                        if (!cache.isSpecialAccount()) {
                            // Checks stop at the first failure, in this order: email format (empty
                            // is allowed), city without province, province without city, province
                            // without address, and address with neither chosen. For example,
                            // provincesID 0, cityID 0 and a non-empty address reach the last check
                            // and ask for a province.
                            if (!KuRegexUtil.checkEmail(afterEmail) && afterEmail != "") {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        this@ContactInformationFragment, R.string.dialog_email_format_wroning
                                    )
                                )
                            } else if (provincesID == 0 && cityID != 0) {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        this@ContactInformationFragment, R.string.dialog_please_input_provincesID
                                    )
                                )
                            } else if (provincesID != 0 && cityID == 0) {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        this@ContactInformationFragment, R.string.dialog_please_input_cityID
                                    )
                                )
                            } else if (provincesID != 0 && address == "") {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        this@ContactInformationFragment, R.string.dialog_please_input_address
                                    )
                                )
                            } else if (provincesID == 0 && cityID == 0 && address.isNotEmpty()) {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(
                                        this@ContactInformationFragment, R.string.dialog_please_input_provincesID
                                    )
                                )
                            } else {
                                // With province, city and address all cleared, the request sends
                                // "0" for both IDs; otherwise it sends the chosen IDs. Either way,
                                // the button shows the modifying text and stays disabled until
                                // resetBtnSubmit.
                                if (provincesID == 0 && cityID == 0 && address == "") {
                                    KuDialogHelper.showLoadingDialog()
                                    btnSubmit.setText(R.string.member_profile_modifying)
                                    btnSubmit.isEnabled = false
                                    presenter.updateMemberContactInfo(
                                        edtNickname.text.toString(),
                                        afterIsReceiveSMS.toString(),
                                        afterIsGift.toString(),
                                        "0",
                                        "0",
                                        "0",
                                        address,
                                        verifyWithdrawSECMessage,
                                        afterEmail,
                                        modifyContentList
                                    )
                                } else {
                                    KuDialogHelper.showLoadingDialog()
                                    btnSubmit.setText(R.string.member_profile_modifying)
                                    btnSubmit.isEnabled = false
                                    presenter.updateMemberContactInfo(
                                        edtNickname.text.toString(),
                                        afterIsReceiveSMS.toString(),
                                        afterIsGift.toString(),
                                        provincesID.toString(),
                                        cityID.toString(),
                                        "0",
                                        address,
                                        verifyWithdrawSECMessage,
                                        afterEmail,
                                        modifyContentList
                                    )
                                }
                            }
                            return@network
                        }
                    }
                    KuDialogHelper.showAndBlock(
                        DialogMessage(
                            this@ContactInformationFragment,
                            R.string.member_profile_warning_nothingChange
                        )
                    )
                })
            }
            // The toggles only flip the after* flags and redraw the icon; the change is sent on
            // submit.
            R.id.imgGift -> {
                afterIsGift = !afterIsGift
                setImgGift(afterIsGift)
            }
            R.id.imgReceiver -> {
                afterIsReceiveSMS = !afterIsReceiveSMS
                setImgReceiver(afterIsReceiveSMS)
            }
            R.id.llCity -> citiesDialog?.show()
            R.id.llProvince -> provincesDialog?.show()
        }
    }


    /**
     * Detects the soft keyboard by how much of the decor view is covered; a gap above 15% of its
     * height counts as open. For example, a 2000px height with a 1200px visible frame gives 800 >
     * 300, so vFilling becomes 800px tall and replaces vMarginBottom.
     */
    override fun onGlobalLayout() {
        context?.let {
            val rect = Rect()
            val activity = context as Activity
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = activity.window.decorView.height
            val heightDifference = screenHeight - rect.height()
            if (heightDifference > screenHeight * 0.15) {
                vFilling.layoutParams.height = heightDifference
                vMarginBottom.visibility = View.GONE
                vFilling.visibility = View.VISIBLE
                // With the address field focused, the view scrolls once, 90ms later, to bring
                // tvCity to the top. While isScrolled is set, the early return also skips the
                // dialog adjustments below.
                if (edtAddress.isFocused) {
                    if (isScrolled) {
                        return
                    } else {
                        rootView.postDelayed({
                            val rect2 = ViewHelper.locationInParent(rootView, tvCity)

                            rootView.smoothScrollTo(0, rect2.top)
                            isScrolled = true
                        }, 90)
                    }
                }
                // When the account dialog is open and the keyboard height exceeds half the space
                // around the dialog box, a spacer of keyboard height minus 61dp pushes the dialog
                // up. For example, an 800px keyboard, 1500px container and 700px box give 800 -
                // 400 > 0.
                if (rlAccountDialog.visibility == View.VISIBLE) {
                    val rlAccountDialogHeight = rlAccountDialog.measuredHeight
                    val marginTopInPX = AppApplication.convertDpToPixel(context, 61)
                    val keyboardHeight = heightDifference - marginTopInPX
                    if (heightDifference - (rlAccountDialogHeight - accountDialog.measuredHeight) / 2 > 0) {
                        vAccountDialogMargin.layoutParams.height = keyboardHeight
                        vAccountDialogMargin.visibility = View.VISIBLE
                    }
                }
                // Applies the same rule to the withdrawal dialog, with its spacer set to
                // heightDifference minus 61dp.
                if (rlWithdrawalDialog.visibility == View.VISIBLE) {
                    val rlWithdrawalDialogHeight = rlWithdrawalDialog.measuredHeight
                    val marginTopInPX = AppApplication.convertDpToPixel(context, 61)
                    val keyboardHeight = heightDifference
                    if (keyboardHeight - (rlWithdrawalDialogHeight - withdrawalDialog.measuredHeight) / 2 > 0) {
                        vWithdrawalDialogMargin.layoutParams.height =
                            heightDifference - marginTopInPX
                        vWithdrawalDialogMargin.visibility = View.VISIBLE
                    }
                }
            } else {
                // When the keyboard is closed, this restores the bottom margin and hides the
                // filler and the withdrawal spacer. The account spacer keeps its last visibility.
                vMarginBottom.visibility = View.VISIBLE
                vFilling.visibility = View.GONE
                vWithdrawalDialogMargin.visibility = View.GONE
            }

        }
    }


    /**
     * Called after a successful save. It re-enables submit and re-bases address and email at once;
     * the other before* values are refreshed when the success dialog's button reloads member info.
     */
    fun updateSucceed() {
        KuDialogHelper.dismissLoadingDialog()
        resetBtnSubmit()
        beforeAddress = edtAddress.text.toString()
        beforeEmail = edtMail.text.toString()
        doFirstWeChatClear = false
        doFirstQQClear = false
        updateDialog?.show()
    }

    fun resetBtnSubmit() {
        btnSubmit.text = getString(R.string.member_profile_confirm_edit)
        btnSubmit.isEnabled = true
    }

    /**
     * Entry point for member info; resp may be null, in which case cached values are used. A
     * showing protect-password dialog blocks everything. Otherwise, no secret code with status
     * 1..3 opens that dialog, an unverified secret code shows the withdrawal dialog, and only
     * after verification is the form filled.
     */
    fun updateView(resp: GetMemberFrontendInfoResp?) {
        // Falls back to the cached flag when the response or its data is missing.
        val isSetWithdrawalSecretCode = resp?.data?.isSetWithdrawal ?: cache.isSetWithdrawalSecretCode
        if (setProtectPasswordDialog?.isShowing == true) return
        if (!isSetWithdrawalSecretCode && KuCache.getInstance().memberStatus in 1..3) {
            setProtectPasswordDialog = SimpleMessageDialog(context)
            setProtectPasswordDialog?.setDialogValue(
                AppApplication.applicationContext.getString(R.string.dialog_sysInfo_no_protect_sec_msg1), true
            )
            // Confirming navigates to the set-protect-password page, but only when the host is
            // MainActivityKt.
            setProtectPasswordDialog?.setListener {
                activity?.let { activity ->
                    if (activity !is MainActivityKt) return@let
                    KuDialogHelper.dismissLoadingDialog()
                    activity.changeFragment("KU_INDEX_SET_PROTECT_PASSWORD")
                }
            }
            setProtectPasswordDialog?.show()
            return
        }
        if (!hadVerifyPSecDialog && isSetWithdrawalSecretCode) {
            hadVerifyPSecDialog = true
            verifyWithdrawalDialog?.pwdClear()
            verifyWithdrawalDialog?.show()
        } else when (resp) {
            // With no response, only the toggle flags and the nickname baseline come from the
            // cache; the text fields are left as they are.
            null -> {
                beforeIsReceiveSMS = cache.isReceiveSMS
                afterIsReceiveSMS = cache.isReceiveSMS
                beforeIsGift = cache.isGift
                afterIsGift = cache.isGift
                beforeNickname = cache.nickName
            }
            else -> resp.data?.let {
                beforeAddress = it.getAddress()
                edtAddress.setText(beforeAddress)
                beforeProvincesID = it.getProvincesID()
                beforeCityID = it.getCityID()
                // The email baseline is the unmasked value, which is also what the field shows at
                // first.
                beforeEmail = it.noMaskEmail
                setAddress()
                accountName = cache.accountName
                tvAccountName.text = accountName
                verifyAccountDialog?.setTvAccountNameText(accountName)
                maskCellPhone = it.cellPhone
                noMaskCellPhone = it.noMaskCellPhone
                KuCache.getInstance().tag().put(R.string.CellPhoneKey, noMaskCellPhone)
                tvPhoneNumber.text = maskCellPhone
                noMaskEmail = it.noMaskEmail
                maskEmail = it.noMaskEmail
                edtMail.setText(noMaskEmail)
                accountID = it.accountID
                // Sends one status request per verify type (1, 2 and 3); each reply is handled by
                // memberIndexVerifyPass.
                presenter.memberIndexCheckVerifyStatusByVerifyType(it.accountID, 1)
                presenter.memberIndexCheckVerifyStatusByVerifyType(it.accountID, 2)
                presenter.memberIndexCheckVerifyStatusByVerifyType(it.accountID, 3)
                // The flags are parsed with toBoolean. Before and after start equal, so nothing
                // reads as changed until the user toggles.
                beforeIsReceiveSMS = it.isReceiveSMS.toBoolean()
                afterIsReceiveSMS = it.isReceiveSMS.toBoolean()
                beforeIsGift = it.isGift.toBoolean()
                afterIsGift = it.isGift.toBoolean()
                beforeNickname = it.nickName
                setImgReceiver(beforeIsReceiveSMS)
                setImgGift(beforeIsGift)
                edtNickname.setText(beforeNickname)
                doFirstWeChatClear = true
                doFirstQQClear = true
            }
        }
        // Moves focus off the edit fields so that no keyboard opens over the freshly loaded form.
        rlRoot.requestFocus()
        KuDialogHelper.dismissLoadingDialog()

    }

    /**
     * Applies one verify-type result: type 1 affects the phone row, type 2 the email field and
     * type 3 the account row. Result 0 shows the unmasked phone and email and keeps btnAccount;
     * any other result shows masked values, greys the account row and swaps btnAccount for the
     * check icon.
     */
    fun memberIndexVerifyPass(result: Int, verifyType: Int) {
        if (result == 0) {
            when (verifyType) {
                1 -> {
                    imgPhoneCheck.visibility = View.GONE
                    tvPhoneNumber.text = noMaskCellPhone
                }
                2 -> {
                    edtMail.setText(noMaskEmail)
                }
                3 -> {
                    rlAccountName.setBackgroundColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.colorWhite
                        )
                    )
                    btnAccount.visibility = View.VISIBLE
                    imgAccountCheck.visibility = View.GONE
                }
            }

        } else {
            when (verifyType) {
                1 -> {
                    imgPhoneCheck.visibility = View.VISIBLE
                    tvPhoneNumber.text = maskCellPhone
                }
                2 -> {
                    edtMail.setText(maskEmail)
                }
                3 -> {
                    rlAccountName.setBackgroundColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_e5e5e5
                        )
                    )
                    btnAccount.visibility = View.GONE
                    imgAccountCheck.visibility = View.VISIBLE
                }
            }
        }
        // Every result, whatever its type, calls dismissLoadingSwitch with 3, which is the number
        // of status requests updateView sends.
        dismissLoadingSwitch(3)
    }


    fun verifyTransferAccountDialogClose() {
        verifyAccountDialog?.dismiss()
    }

    /**
     * Wrong password: clears the input and shows the dialog's error text.
     */
    fun verifyWithdrawPWDWronging() {
        verifyWithdrawalDialog?.pwdClear()
        verifyWithdrawalDialog?.showSecWronging()
    }

    /**
     * Shows msg in a blocking SimpleMessageDialog built by the factory lambda. Its confirm button
     * clears the password field and closes the message.
     */
    fun showErrorMsgBackPage(msg: String) {
        KuDialogHelper.showAndBlock(DialogMessage(msg)) { activity: Activity? ->
            val dialog = SimpleMessageDialog(activity)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setListener {
                verifyWithdrawalDialog?.pwdClear()
                dialog.dismiss()
            }
            dialog
        }
    }

    /**
     * Stores the server message for later update requests, resets the dialog, then calls
     * updateView again with the cached info. hadVerifyPSecDialog is now true, so the form gets
     * filled.
     */
    fun verifyWithdrawPWDSuccess(resp: VerifyWithdrawPwdResp) {
        verifyWithdrawSECMessage = resp.data.message
        verifyWithdrawalDialog?.dismiss()
        verifyWithdrawalDialog?.btnSubmitInit()
        updateView(cache.memberFrontendInfo)
    }

    /**
     * Confirms the ID verification and reloads member info, so the account row reflects the new
     * state.
     */
    fun updateMemberIndexIDVerified() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.member_profile_remittance_succse))
        presenter.getMemberFrontendInfo()
    }

    /**
     * Records that a masked ID exists, which switches the account dialog's submit to
     * verifyIdentity.
     */
    fun getMaskIdentity(maskIdentity: String?) {
        KuDialogHelper.dismissLoadingDialog()
        hasMaskID = true
        verifyAccountDialog?.setMaskIdentity(maskIdentity)
    }

    fun checkIdentityExistError() {
        verifyAccountDialog?.clearEdtIDName()
    }

    /**
     * The checked state loads the blue confirm drawable through Glide, which is skipped without a
     * context. The unchecked state clears the image with resource 0.
     */
    private fun setImgReceiver(isReceiveSMS: Boolean) {
        if (isReceiveSMS) {
            context?.let {
                Glide.with(it).load(R.drawable.svg_ic_btn_confirm_blue)
                    .into(imgReceiver)
            }
        } else {
            imgReceiver.setImageResource(0)
        }
    }

    /**
     * Does the same for the gift toggle as setImgReceiver does for the SMS toggle.
     */
    private fun setImgGift(isGift: Boolean) {
        if (isGift) {
            context?.let {
                Glide.with(it).load(R.drawable.svg_ic_btn_confirm_blue)
                    .into(imgGift)
            }
        } else {
            imgGift.setImageResource(0)
        }
    }

    /**
     * Row holder for SuggestionAdapter, binding the layout view and the text view of
     * itemview_suggeststion.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: View = itemView.findViewById(R.id.itemview_suggeststion_layout)
        var textView: TextView = itemView.findViewById(R.id.itemview_suggeststion_text)
    }

    companion object {

        /**
         * Creates the fragment with no arguments.
         */
        @JvmStatic
        fun newInstance(): ContactInformationFragment {
            return ContactInformationFragment()
        }
    }

    /**
     * Suggests email completions from template. setText splits the typed text at its last '@' into
     * a prefix and a domain filter, and each row displays the prefix joined to one suggestion.
     */
    class SuggestionAdapter(
        var template: List<String>
    ) : RecyclerView.Adapter<ViewHolder>(), View.OnClickListener {
        var datas: MutableList<String> = Collections.synchronizedList(ArrayList())
        var listener: OnItemSelectedListener? = null
        var dataChangedListener: OnDataChangedListener? = null
        var prefix: String? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_suggeststion, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.setTag(R.id.viewHolder_position, position)
            holder.itemView.setOnClickListener(this)
            // A row reads prefix + item when prefix starts with '@', and prefix + '@' + item
            // otherwise. For example, prefix "abc" and item d show "abc@d".
            val text = if (prefix != null && prefix!!.isNotEmpty()) {
                if (prefix!!.startsWith("@")) prefix + datas[position] else "$prefix@" + datas[position]
            } else {
                ""
            }
            holder.textView.text = text
            // The row at the template's last index has its layout view hidden, and only the first
            // row gets the highlight color.
            holder.layout.visibility = if (position == template.size - 1) View.INVISIBLE else View.VISIBLE
            holder.itemView.setBackgroundResource(if (position == 0) R.color.color_bebebe else 0)
        }

        override fun getItemCount(): Int {
            // Shows no rows until a non-empty prefix exists.
            return if (prefix != null && prefix!!.isNotEmpty()) datas.size else 0
        }

        @Synchronized
        fun setText(text: String) {
            // Three cases. No '@' shows all templates with the whole text as prefix; a leading '@'
            // sets prefix to "@" and also shows all. Otherwise the text before the last '@' is the
            // prefix and the text after it filters templates by startsWith; a filter that matches
            // none falls back to the full template.
            var index = text.lastIndexOf("@")
            if (index == -1) {
                prefix = text
                datas.clear()
                datas.addAll(template)
                notifyDataSetChanged()
                dataChangedListener?.onDataChanged(datas.size)
                return
            } else if (index == 0) {
                prefix = "@"
                datas.clear()
                datas.addAll(template)
                notifyDataSetChanged()
                dataChangedListener?.onDataChanged(datas.size)
                return
            }
            prefix = text.substring(0, index)
            if (index > text.length) {
                datas.clear()
                datas.addAll(template)
                notifyDataSetChanged()
                dataChangedListener?.onDataChanged(datas.size)
                return
            }
            val domainFilter = text.substring(index + 1)
            val list: MutableList<String> = ArrayList()
            for (item in template) {
                if (item.startsWith(domainFilter)) {
                    list.add(item)
                }
            }
            datas.clear()
            if (list.isEmpty()) {
                datas.addAll(template)
            } else {
                datas.addAll(list)
            }
            notifyDataSetChanged()
            dataChangedListener?.onDataChanged(datas.size)
        }

        fun setItemSelectedListener(listener: OnItemSelectedListener) {
            this.listener = listener
        }


        /**
         * The position comes from the tag set in onBindViewHolder. A prefix of exactly "@" yields
         * "@" + item, and any other prefix yields prefix + "@" + item; the result becomes the mail
         * field text.
         */
        override fun onClick(v: View) {
            val position = v.getTag(R.id.viewHolder_position) as Int
            if (listener != null) {
                if (prefix != null && prefix!!.length == 1 && prefix == "@") {
                    listener!!.onItemSelected(prefix + datas[position])
                } else {
                    listener!!.onItemSelected(prefix + "@" + datas[position])
                }
            }
        }
    }

    /**
     * Receives the complete email text when a suggestion row is tapped.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(text: String)
    }

    /**
     * Receives the new item count after each setText; the fragment uses it to size the list.
     */
    interface OnDataChangedListener {
        fun onDataChanged(size: Int)
    }
}
