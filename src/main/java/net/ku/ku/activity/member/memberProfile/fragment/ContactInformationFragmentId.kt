/*
 * Shows and edits a member's contact profile: nickname, email, a province/city/district address
 * with postal code, two chat-ID fields (edtLine and edtWhatsApp) and two notification toggles. A
 * load is queued once the activity exists; updateView fills each field and keeps a matching
 * "before" copy, while taps and pickers change the "after" flags and the selected IDs. On submit,
 * the fragment compares each before value with its current value to build a ModifyContent list,
 * checks the input, and passes everything to presenter.updateMemberContactInfo; updateSucceed then
 * makes the new text values the baseline. When a withdrawal password is set, updateView first
 * shows VerifyWithdrawalDialog and fills the fields only after verifyWithdrawPWDSuccess calls it
 * again. The nested SuggestionAdapter completes email domains, and a global layout listener pads
 * the scroll view while the soft keyboard is open.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.adapter.CityAdapter
import net.ku.ku.activity.withdrawals.adapter.DistrictAdapter
import net.ku.ku.activity.withdrawals.adapter.ProvincesAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp
import net.ku.ku.data.api.response.VerifyWithdrawPwdResp
import net.ku.ku.data.bean.Geo
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.VerifyWithdrawalDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toUpperCaseE
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.CustomInputHandler
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.FragmentTouchListener
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuGeoUtil
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.android.KeyboardShowListener

/**
 * Acts as its own click, global-layout, keyboard-focus and fragment-touch listener; the touch
 * listener is registered with MainActivityKt in onCreate and unregistered in onDestroyView, so
 * both lifecycle steps must stay paired.
 */
class ContactInformationFragmentId : BaseFragment(), View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener, KeyboardShowListener.OnKeyboardFocusChangeListener, FragmentTouchListener {
    /**
     * Baseline nickname from the last load or successful update; submit compares edtNickname
     * against it to decide whether a nickname change is sent.
     */
    private var beforeNickname: String? = null
    /**
     * Current gift-offer choice, flipped by each tap on imgGift and reset from the loaded data in
     * updateView.
     */
    private var afterIsGift = false
    /**
     * Current SMS choice, flipped by each tap on imgReceiver; submit sends it as "true"/"false"
     * via toString.
     */
    private var afterIsReceiveSMS = false
    private lateinit var tvProvince: TextView
    private lateinit var tvCity: TextView
    private lateinit var tvDistrict: TextView
    private lateinit var tvAccountName: TextView
    private lateinit var imgAccountNameMask: AppCompatImageView
    private lateinit var tipAccount: RelativeLayout
    private lateinit var tipMessage: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var imgPhoneCheck: AppCompatImageView
    private lateinit var tvNicknameWaring: TextView
    private lateinit var edtNickname: EditText
    private lateinit var edtMail: EditText
    private lateinit var edtAddress: EditText
    private lateinit var edtPostalCode: EditText
    private lateinit var edtLine: EditText
    private lateinit var edtWhatsApp: EditText
    private lateinit var btnSubmit: AppCompatButton
    private lateinit var rlName: RelativeLayout
    private lateinit var llLine: LinearLayout
    private lateinit var llMail: LinearLayout
    private lateinit var imgReceiver: AppCompatImageView
    private lateinit var imgGift: AppCompatImageView
    private lateinit var rvMailSuggest: RecyclerView
    /**
     * Nullable because it is read from callbacks (global layout, keyboard focus) that check it
     * before use.
     */
    private var rootView: NestedScrollView? = null
    /**
     * Taken from the activity in onCreate, or replaced by a child fragment in onAttachFragment;
     * cleared in onDetach, so every use goes through a safe call.
     */
    private var mListener: LocateProvider.OnMemberFragmentInteractionListener? = null

    /**
     * Receives this fragment so results can be pushed back through the public methods such as
     * updateView, updateSucceed and verifyWithdrawPWDSuccess.
     */
    private val presenter: ContactInformationIdPresenter = ContactInformationIdPresenter(this)
    /**
     * Returned by getFragmentPresenterDelegates so the base class can drive the presenter's
     * lifecycle.
     */
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    private var districtDialog: Dialog? = null
    private var citiesDialog: Dialog? = null
    private var provincesDialog: Dialog? = null

    /**
     * Read from the cache, not the response, each time the loaded data is applied.
     */
    private var accountName: String? = null

    /**
     * These three adapters are assigned only inside the init*Dialog methods, after their context
     * checks, and the picker click handlers chain them: a province loads cities and a city loads
     * districts.
     */
    private lateinit var provincesAdapter: ProvincesAdapter
    private lateinit var citiesAdapter: CityAdapter
    private lateinit var districtAdapter: DistrictAdapter

    // 在 Adapter 中用來存取畫面上的選項
    private var provincesID = 0 // 省份＿ID
    /**
     * The submit checks treat 0 as "no selection" for all three IDs, e.g. provincesID 0 with a
     * typed address asks for a province.
     */
    private var cityID = 0 // 城市＿ID
    /**
     * Set only when a district row is picked in the district dialog.
     */
    private var districtID = 0 //區＿ID
    /**
     * Names travel with the IDs into the ModifyContent entries so the change log carries both old
     * and new labels.
     */
    private var afterProvinceName: String? = null // 快取省份名
    private var afterCityName: String? = null //快取城市名
    private var afterDistrictName: String? = null // 快取地區名

    // 從後台接收 現在Geo 資料
    private var beforeIsReceiveSMS = false // 是否希望收到系統簡訊通知
    /**
     * Starts true, but updateView overwrites it from the response or the cache before any submit
     * can compare it.
     */
    private var beforeIsGift = true // 是否希望收到優惠訊息
    /**
     * The three before*ID values come from the response and drive which rows setAddress marks as
     * checked.
     */
    private var beforeProvincesID = 0
    private var beforeProvinceName: String? = null
    private var beforeCityID = 0
    private var beforeCityName: String? = null
    private var beforeDistrictID = 0
    private var beforeDistrictName: String? = null
    private var beforeAddress: String? = null
    private var beforePostCode: String? = null
    private var beforeEmail: String? = null
    /**
     * Baseline for edtWhatsApp; submit reports a change through modifyContentBuilder.modifyQQ.
     */
    private var beforeQqID: String? = null
    /**
     * Baseline for edtLine; submit reports a change through modifyContentBuilder.modifyWeChat.
     */
    private var beforeLineID: String? = null

    //是否需要重清電話
    private var doFirstLineClear = false
    /**
     * Both flags are armed after the masked values are loaded, so the first edit of each masked
     * field can wipe it once; the watchers disarm them before clearing so the clear's own change
     * event does nothing.
     */
    private var doFirstQQIDClear = false
    /**
     * The masked and unmasked phone numbers are swapped into tvPhoneNumber by
     * memberIndexVerifyPass depending on the verify result.
     */
    private var noMaskCellPhone: String? = null
    private var maskCellPhone: String? = null
    /**
     * Submit replaces the email field text with noMaskEmail when the field still equals maskEmail.
     */
    private var noMaskEmail: String? = null
    private var maskEmail: String? = null
    /**
     * Passed to the three verify-status requests made after a successful load.
     */
    private var accountID: String? = null
    /**
     * Starts true, and initView applies it so the account name first appears masked with the tip
     * hidden.
     */
    private var isAccountMask = true
    /**
     * Built in setSuggestion; the email watcher set up afterwards in setEdtWatcher feeds it, so
     * that order must hold.
     */
    private lateinit var suggestionAdapter: SuggestionAdapter

    // 如果要改密碼 畫面上會出現一個 Dialog，並提示需要先設定密碼
    private var setProtectPasswordDialog: SimpleMessageDialog? = null
    /**
     * Created in initView; its confirm action reloads the member info and then dismisses itself.
     */
    private var updateDialog: SimpleMessageDialog? = null
    private lateinit var vFilling: View
    private lateinit var vMarginBottom: View

    //提領密碼驗證
    private var verifyWithdrawalDialog: VerifyWithdrawalDialog? = null
    /**
     * Guards updateView so the password dialog is shown once; btnForgetPwdOnclick clears it so the
     * dialog appears again on return.
     */
    private var hadVerifyPSecDialog = false
    private lateinit var vWithdrawalDialogMargin: View
    private lateinit var rlWithdrawalDialog: View // 提款密碼的 dialog 背景圖
    private lateinit var withdrawalDialog: View // 提款密碼輸入的 dialog
    /**
     * Filled by verifyWithdrawPWDSuccess and sent with every update request; it stays empty until
     * a verification succeeds.
     */
    private var verifyWithdrawSECMessage = "" // 提款密碼驗證成功時回傳

    /** 快取  */
    private val cache = KuCache.getInstance()

    /**
     * Replaced by initProvincesDialog and again by setAddress with whatever the geo util returns,
     * which may be null.
     */
    private var provincesList: MutableList<Geo.Provinces>? = mutableListOf()
    /**
     * One shared focus listener for the text fields; it calls back onKeyboardFocusChange on this
     * fragment.
     */
    private val keyboardShowListener = KeyboardShowListener()
    /**
     * Lets the base class reach the presenter delegate built at construction time.
     */
    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a MainActivityKt host forwards touch events here; other hosts simply never call
        // onTouchEvent.
        if (activity is MainActivityKt) {
            (activity as MainActivityKt).registerFragmentTouchListener(this@ContactInformationFragmentId)
        }
        // A safe cast, so a host without the listener interface leaves mListener null and every
        // later call through it is skipped.
        mListener = activity as? LocateProvider.OnMemberFragmentInteractionListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initView must run before the special-account check because specialAccountEnable uses the
        // fields and rootView it assigns.
        val view = inflater.inflate(R.layout.fragment_member_profile_id, container, false)
        initView(view)
        // Special accounts get a read-only form; the submit branch for them never sends an update.
        if (cache.getIsSpecialAccount()) {
            specialAccountEnable()
        }
        return view
    }

    /**
     * 特別帳號顯示調整
     */
    private fun specialAccountEnable() {
        // Every contact field except the nickname is locked, and the three area rows stop taking
        // clicks, so the picker dialogs cannot open. The toggles get a grey circle and lose their
        // click, so afterIsGift and afterIsReceiveSMS cannot change.
        edtMail.setFocusable(false)
        edtMail.setFocusableInTouchMode(false)
        edtMail.setEnabled(false)
        edtLine.setFocusable(false)
        edtLine.setFocusableInTouchMode(false)
        edtLine.setEnabled(false)
        edtWhatsApp.setFocusable(false)
        edtWhatsApp.setFocusableInTouchMode(false)
        edtWhatsApp.setEnabled(false)
        // Looked up through rootView because these rows have no fields of their own; initView has
        // already set rootView when this runs.
        rootView?.findViewById<View>(R.id.llProvince)?.setClickable(false)
        rootView?.findViewById<View>(R.id.llCity)?.setClickable(false)
        rootView?.findViewById<View>(R.id.llDistrict)?.setClickable(false)
        edtAddress.setFocusable(false)
        edtAddress.setFocusableInTouchMode(false)
        edtAddress.setEnabled(false)
        edtPostalCode.setFocusable(false)
        edtPostalCode.setFocusableInTouchMode(false)
        edtPostalCode.setEnabled(false)
        imgReceiver.setBackgroundResource(R.drawable.bg_circle_bbbbbb)
        imgReceiver.setClickable(false)
        imgGift.setBackgroundResource(R.drawable.bg_circle_bbbbbb)
        imgGift.setClickable(false)
    }

    override fun onResume() {
        // The action bar title is refreshed on every resume, since returning from another fragment
        // may have changed it.
        super.onResume()
        if (baseListener != null) {
            baseListener!!.updateActionBar(R.string.member_profile_main_profile)
        }
    }

    /**
     * Binds views and listeners, then builds the three picker dialogs, the email suggestion list,
     * the withdrawal dialog and the input filters. setSuggestion must come before setEdtWatcher,
     * and the withdrawal views must be found before initVerifyWithdrawalDialog and onGlobalLayout
     * use them.
     */
    private fun initView(view: View) {
        rootView =
            view.findViewById<NestedScrollView>(R.id.rootView)
        tvProvince =
            view.findViewById<TextView>(R.id.tvProvince)
        tvCity =
            view.findViewById<TextView>(R.id.tvCity)
        tvDistrict =
            view.findViewById<TextView>(R.id.tvDistrict)
        tvAccountName =
            view.findViewById<TextView>(R.id.tvAccountName)
        imgAccountNameMask =
            view.findViewById<AppCompatImageView>(R.id.imgAccountNameMask)
        tipAccount =
            view.findViewById<RelativeLayout>(R.id.tipAccount)
        tipMessage =
            view.findViewById<TextView>(R.id.tipMessage)
        tvPhoneNumber =
            view.findViewById<TextView>(R.id.tvPhoneNumber)
        imgPhoneCheck =
            view.findViewById<AppCompatImageView>(R.id.imgPhoneCheck)
        edtNickname =
            view.findViewById<EditText>(R.id.edtNickname)
        tvNicknameWaring =
            view.findViewById<TextView>(R.id.tvNicknameWaring)
        llMail =
            view.findViewById<LinearLayout>(R.id.llMail)
        edtMail =
            view.findViewById<EditText>(R.id.edtMail)
        edtAddress =
            view.findViewById<EditText>(R.id.edtAddress)
        edtPostalCode =
            view.findViewById<EditText>(R.id.edtPostalCode)
        llLine =
            view.findViewById<LinearLayout>(R.id.llLine)
        edtLine =
            view.findViewById<EditText>(R.id.edtLine)
        edtWhatsApp =
            view.findViewById<EditText>(R.id.edtWhatsApp)
        vFilling =
            view.findViewById<View>(R.id.vFilling)
        vMarginBottom =
            view.findViewById<View>(R.id.vMarginBottom)
        rvMailSuggest =
            view.findViewById<RecyclerView>(R.id.rvMailSuggest)
        imgReceiver =
            view.findViewById<AppCompatImageView>(R.id.imgReceiver)
        imgGift =
            view.findViewById<AppCompatImageView>(R.id.imgGift)
        view.findViewById<View>(R.id.llProvince).setOnClickListener(this)
        view.findViewById<View>(R.id.llCity).setOnClickListener(this)
        view.findViewById<View>(R.id.llDistrict).setOnClickListener(this)
        btnSubmit = view.findViewById<AppCompatButton>(R.id.btnSubmit)
        rlName =
            view.findViewById<RelativeLayout>(R.id.rlName)
        btnSubmit.setOnClickListener(this)
        imgAccountNameMask.setOnClickListener(this)
        imgReceiver.setOnClickListener(this)
        // Clears the warning on each edit and, when the text becomes empty, shows a red border and
        // the empty-nickname warning; the isResumed check skips edits made while the fragment is
        // not resumed.
        edtNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (isResumed) {
                    tvNicknameWaring.text = ""
                    edtNickname.setBackgroundResource(R.drawable.btn_service_normal_background_no_stroke)
                    if (editable != null) {
                        val newLength = editable.length
                        if (newLength == 0) {
                            edtNickname.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red)
                            tvNicknameWaring.text =
                                AppApplication.applicationContext.getString(R.string.member_profile_nickname_warning_empty)
                        }
                    }
                }
            }
        })
        imgGift.setOnClickListener(this)
        edtNickname.onFocusChangeListener = keyboardShowListener
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        initDistrictDialog()
        initCitiesDialog()
        initProvincesDialog()
        setSuggestion()

        // Caps typing length; submit checks a separate register-length resource, so the two limits
        // are applied at different times.
        val nicknameLength =
            AppApplication.applicationContext.resources.getInteger(R.integer.nickname_input_length)

        /**
         * 限制輸入字數
         */
        edtNickname.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(nicknameLength),
            InputFilter { charSequence, _, _, _, _, _ ->
                if (KuRegexUtil.checkNickname(charSequence.toString())) {
                    ""
                } else {
                    null // keep original
                }
            })
        edtWhatsApp.onFocusChangeListener = keyboardShowListener
        // On the first edit after a load, a field holding more than one character is wiped, and
        // the mask is swapped for plain display so new input is readable. For example, a loaded
        // 11-character value plus one typed key gives 12, so the field is cleared; after that the
        // flag is off and edits behave normally.
        edtWhatsApp.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (doFirstQQIDClear) {
                    doFirstQQIDClear = false
                    if (s?.length ?: 0 > 1) {
                        s!!.clear()
                        edtWhatsApp.transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    }
                }
            }
        })

        edtLine.onFocusChangeListener = keyboardShowListener
        // Same first-edit wipe as edtWhatsApp, driven by doFirstLineClear.
        edtLine.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (doFirstLineClear) {
                    doFirstLineClear = false
                    if (s?.length ?: 0 > 1) {
                        s!!.clear()
                        edtLine.transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    }
                }
            }
        })

        // Built only when a context exists; without one, updateSucceed's show call is skipped by
        // the safe call.
        context?.let {
            updateDialog = SimpleMessageDialog(it, AppApplication.applicationContext.getString(R.string.dialog_update_successfully), true) {
                presenter.getMemberFrontendInfo()
                updateDialog?.dismiss()
            }
        }
        edtAddress.onFocusChangeListener = keyboardShowListener
        edtPostalCode.onFocusChangeListener = keyboardShowListener
        // Forwards to the shared keyboard listener and also hides the suggestion list when the
        // email field loses focus.
        edtMail.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            keyboardShowListener.onFocusChange(v, hasFocus)
            if (!hasFocus) {
                rvMailSuggest.setVisibility(View.GONE)
            }
        }
        // These three views are used only for the keyboard padding of the inline withdrawal layout
        // in onGlobalLayout.
        rlWithdrawalDialog = view.findViewById<View>(R.id.rlWithdrawalDialog)
        withdrawalDialog = view.findViewById<View>(R.id.withdrawalDialog)
        vWithdrawalDialogMargin = view.findViewById<View>(R.id.vWithdrawalDialogMargin)
        initVerifyWithdrawalDialog()
        setEdtWatcher()
        // Runs last because it toggles tipAccount and tvAccountName, which are bound above.
        updateMaskStatus(isAccountMask)
    }

    /**
     * Email input is capped at 40 characters and address at 100; the postal code has no length
     * filter here.
     */
    private fun setEdtWatcher() {
        edtMail.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        edtAddress.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        // Each non-empty change re-filters the suggestions; the list opens only while the email
        // field has focus, and clearing the field hides it.
        edtMail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    suggestionAdapter.setText(s.toString())
                    if (rvMailSuggest.getVisibility() != View.VISIBLE) {
                        if (edtMail.isFocused) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                                val outLocation = IntArray(2)
                                llLine.getLocationOnScreen(outLocation)
                            }
                            rvMailSuggest.visibility = View.VISIBLE
                        }
                    }
                } else {
                    rvMailSuggest.setVisibility(View.GONE)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * The domain list comes from the emailSuggestions string array and stays fixed as the adapter
     * template.
     */
    private fun setSuggestion() {
        val arrays =
            AppApplication.applicationContext.resources.getStringArray(R.array.emailSuggestions)
        val mSuggestion = listOf(*arrays)
        suggestionAdapter = SuggestionAdapter(mSuggestion)
        rvMailSuggest.setHasFixedSize(true)
        rvMailSuggest.setLayoutManager(LinearLayoutManager(context))
        rvMailSuggest.setAdapter(suggestionAdapter)
        // A picked suggestion replaces the whole field, moves the cursor to its end and closes the
        // list.
        suggestionAdapter.setItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(text: String) {
                edtMail.setText(text)
                edtMail.setSelection(edtMail.text.toString().length)
                rvMailSuggest.setVisibility(View.GONE)
            }
        })
        // The list height is set to 35 dp per row, capped at 6 rows. For example, 9 matching
        // domains give 6 × 35 = 210 dp, 2 give 70 dp and 0 gives a zero-height list.
        suggestionAdapter.dataChangedListener = object : OnDataChangedListener {
            override fun onDataChanged(itemCount: Int) {
                var size = itemCount
                if (size == 0) {
                    size = 0
                } else if (size >= 6) {
                    size = 6
                }
                // 最多顯示 6 筆
                context?.let {
                    rvMailSuggest.layoutParams.height =
                        AppApplication.convertDpToPixel(it, 35 * size)
                }
                rvMailSuggest.requestLayout()
            }
        }
    }

    /**
     * The footer is refreshed first from the cached config. A member flagged as
     * registered-additionally always gets the incomplete-registration tip; otherwise the switch is
     * upper-cased and compared with "TRUE", so "true" and "True" pass and any other value shows
     * the maintenance tip.
     */
    fun getMemberCenterSwitch(getMemberCenterSwitchResp: GetMemberCenterSwitchResp) {
        mListener?.updateFooterBar(KuCache.getInstance().getCompetenceAppConfigResp())

        // 會員中心開關
        var tipMessage: String? = null
        if (KuCache.getInstance().isRegisteredAdditionally()) {
            // 補資料註冊會員佈告欄狀態
            tipMessage = AppApplication.applicationContext.getString(R.string.registered_not_complete)
        } else {
            if (getMemberCenterSwitchResp.isMemberCenter.toUpperCaseE(Locale.getDefault()) != "TRUE") {
                tipMessage =
                    AppApplication.applicationContext.getString(R.string.main_memberCenter_tip_message)
            }
        }
        if (tipMessage != null) {
            showMaintainDialog(tipMessage)
        }
    }

    /**
     * 維護成功後，直接按確認
     */
    private fun closeMaintainView() {

        //清除進行中的 Dialog
        mListener?.hideContentDialogAndClear()

        //解維護後是否返回註冊頁
        val registerFragmentIndex = cache.getFragmentIndex(true)
        val fragmentRegistered = mListener?.whichRegisteredFragment(registerFragmentIndex)
        if (fragmentRegistered != null) {
            changeFragment(false, fragmentRegistered, registerFragmentIndex)
        } else {
            popFragmentWithList()
        }
    }

    /**
     * Re-enables submit first, since the dialog may interrupt an update in progress. The dialog is
     * shown, and the loading dialog closed, only while the fragment is visible; otherwise the
     * inflated view is dropped.
     */
    fun showMaintainDialog(tipMessage: String) {
        resetBtnSubmit()
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_main_tain, null, false)
        dialogView.findViewById<View>(R.id.llDialogClose).setOnClickListener { closeMaintainView() }
        dialogView.findViewById<View>(R.id.btnConfirm).setOnClickListener { closeMaintainView() }
        val tvTipMessage = dialogView.findViewById<TextView>(R.id.tvTip)
        tvTipMessage.text = tipMessage
        if (isVisible) {
            KuDialogHelper.dismissLoadingDialog()
            mListener?.showContentDialogWithView(dialogView)
        }
    }

    /**
     * 地址（省，市，區）
     */
    private fun setAddress() {
        val localProvinceList = KuGeoUtil.getProvincesListId(
            context,
            AppApplication.applicationContext.getString(R.string.member_profile_province),
            AppApplication.applicationContext.getString(R.string.member_profile_city),
            AppApplication.applicationContext.getString(R.string.member_profile_district)
        )
        if (localProvinceList != null && localProvinceList.isNotEmpty()) {
            // 省份
            for (i in localProvinceList.indices) {
                val provincesItem = localProvinceList[i]
                if (provincesItem.provincesID == beforeProvincesID) {
                    provincesItem.isChecked = true
                    provincesAdapter.onChange(localProvinceList, i)
                    tvProvince.text = provincesItem.provincesName
                    beforeProvinceName = provincesItem.provincesName
                    val cities = provincesItem.cityInfo

                    //市
                    for (j in cities.indices) {
                        val city = cities[j]
                        if (city.cityID == beforeCityID) {
                            city.isChecked = true
                            citiesAdapter.onChange(cities, j)
                            tvCity.text = city.cityName
                            beforeCityName = city.cityName
                            val districts = city.districtInfo

                            //區
                            for (k in districts.indices) {
                                val district = districts[k]
                                if (district.districtID == beforeDistrictID) {
                                    district.isChecked = true
                                    districtAdapter.onChange(districts, k)
                                    tvDistrict.text = district.districtName
                                    beforeDistrictName = district.districtName
                                    break
                                }
                            }
                            break
                        }
                    }
                    break
                }
            }
        }
        // Replaces the list even when the lookup returned null or empty.
        provincesList = localProvinceList
    }

    /**
     * onAttachFragment sees child fragments. Any child that does not implement the listener
     * throws; mListener otherwise comes from the activity, in onCreate.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is LocateProvider.OnMemberFragmentInteractionListener) {
            mListener = childFragment
        } else {
            throw RuntimeException(
                childFragment.toString()
                        + " must implement OnMemberFragmentInteractionListener"
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Queued under this class so onDestroyView can remove it. It shows the loading dialog and
        // then requests both the member info and the member-center switch; the loading dialog is
        // closed later in updateView or showMaintainDialog.
        KuAppStateUtilKt.getInstance().addQueue(Runnable {
            KuDialogHelper.showLoadingDialog()
            presenter.getMemberFrontendInfo()
            presenter.getMemberCenterSwitch()
        }, javaClass, "onActivityCreated")
    }

    /**
     * Returns before creating provincesAdapter when there is no context, so clicks and setAddress
     * rely on a context being present at view creation.
     */
    private fun initProvincesDialog() {
        val context: Context = context ?: return
        provincesDialog = Dialog(context)
        provincesDialog!!.setContentView(R.layout.dialog_provinces)
        val rvDivisions: RecyclerView? =
            provincesDialog?.findViewById<RecyclerView>(R.id.rvDivisions)
        rvDivisions?.setHasFixedSize(true)
        rvDivisions?.layoutManager = LinearLayoutManager(context)
        rvDivisions?.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        // Picking a province always updates the label, but the ID, name and city list change only
        // when a different province is picked, or when no province was saved (beforeProvincesID is
        // 0).
        provincesAdapter = ProvincesAdapter(
            mutableListOf(),
            { provinces: Geo.Provinces ->
                provincesDialog?.dismiss()
                tvProvince.text = provinces.provincesName
                if (provinces.provincesID != provincesID || beforeProvincesID == 0) {
                    afterProvinceName = provinces.provincesName
                    provincesID = provinces.provincesID
                    citiesAdapter.onChange(provinces.cityInfo)
                }
            })

        rvDivisions?.adapter = provincesAdapter
        val provincesListId = KuGeoUtil.getProvincesListId(
            context,
            AppApplication.applicationContext.getString(R.string.member_profile_province),
            AppApplication.applicationContext.getString(R.string.member_profile_city),
            AppApplication.applicationContext.getString(R.string.member_profile_district)
        )
        provincesList = provincesListId

        // 預設選取第一個省份
        provincesListId?.get(0)?.isChecked = true
        provincesAdapter.onChange(provincesList)
    }

    /**
     * The city list starts empty and is filled only by a province pick; a city pick records its
     * name and ID and loads its districts.
     */
    private fun initCitiesDialog() {
        citiesDialog = context?.let { Dialog(it) }
        val dialog = citiesDialog ?: return

        dialog.setContentView(R.layout.dialog_provinces)
        val rvDivisions: RecyclerView =
            dialog.findViewById<RecyclerView>(R.id.rvDivisions)
        rvDivisions.setHasFixedSize(true)
        rvDivisions.layoutManager = LinearLayoutManager(dialog.context)
        rvDivisions.addItemDecoration(
            DividerItemDecoration(
                dialog.context,
                LinearLayoutManager.VERTICAL
            )
        )
        citiesAdapter = CityAdapter(
            mutableListOf(),
            { city: Geo.City ->
                dialog.dismiss()
                tvCity.text = city.cityName
                afterCityName = city.cityName
                cityID = city.cityID
                val districts = city.districtInfo
                districtAdapter.onChange(districts)
            })

        rvDivisions.adapter = citiesAdapter
    }

    /**
     * The district list starts empty and is filled only by a city pick; a district pick is the
     * only place districtID changes.
     */
    private fun initDistrictDialog() {
        districtDialog = context?.let { Dialog(it) }
        val dialog = districtDialog ?: return

        dialog.setContentView(R.layout.dialog_provinces)
        val rvDivisions: RecyclerView =
            dialog.findViewById<RecyclerView>(R.id.rvDivisions)
        rvDivisions.setHasFixedSize(true)
        rvDivisions.layoutManager = LinearLayoutManager(dialog.context)
        rvDivisions.addItemDecoration(
            DividerItemDecoration(
                dialog.context,
                LinearLayoutManager.VERTICAL
            )
        )
        districtAdapter = DistrictAdapter(
            mutableListOf(),
            object : DistrictAdapter.OnItemClickListener {
                override fun onItemClick(districtItem: Geo.District) {
                    districtDialog?.dismiss()
                    tvDistrict.text = districtItem.districtName
                    afterDistrictName = districtItem.districtName
                    districtID = districtItem.districtID
                }
            })
        rvDivisions.adapter = districtAdapter
    }

    /**
     * Undoes what the view setup registered: the queued load, the layout listener (through the
     * method available on the running API level), the password prompt, any host content dialog and
     * the touch listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        } else {
            rootView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        }
        setProtectPasswordDialog?.dismiss()
        mListener?.hideContentDialogAndClear()
        if (activity is MainActivityKt) {
            (activity as MainActivityKt).unRegisterFragmentTouchListener(this@ContactInformationFragmentId)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference stops later callbacks from reaching a detached activity.
        mListener = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgAccountNameMask -> {
                // Flips between the masked and plain account name and shows or hides the tip to
                // match.
                updateMaskStatus(!isAccountMask)
            }

            R.id.llProvince -> provincesDialog?.show()
            R.id.llCity -> citiesDialog?.show()
            R.id.llDistrict -> districtDialog?.show()
            R.id.btnSubmit -> {
                // Clearing focus first hides the email suggestions through the focus listener, and
                // closes keyboard-driven state before any dialog appears.
                edtLine.clearFocus()
                edtWhatsApp.clearFocus()
                edtAddress.clearFocus()
                edtPostalCode.clearFocus()
                edtMail.clearFocus()
                edtNickname.clearFocus()
                // 防止連續點擊
                if (!ClickUtil.isFastRequest(1000)) {
                    return
                }
                KuNetworkUtil.getInstance().run(context) {
                    // The diff list is built before any validation, so a rejected submit simply
                    // discards it.
                    val modifyContentList = ArrayList<ModifyContent>()
                    val newLineID =
                        edtLine.text.toString()
                    val newWhatsAppID = edtWhatsApp.text.toString()
                    val newAddress =
                        edtAddress.text.toString()
                    val newPostCode =
                        edtPostalCode.text.toString()
                    val newEmail =
                        edtMail.text.toString()
                    // One builder, created with the fragment context, produces every ModifyContent
                    // entry below.
                    val modifyContentBuilder = ModifyContent.Builder(
                        context
                    )

                    // line chat Id
                    if (beforeLineID != newLineID) {
                        val modifyLineChatIDDiffContent =
                            modifyContentBuilder.modifyWeChat(beforeLineID, newLineID)
                        modifyContentList.add(modifyLineChatIDDiffContent)
                    }

                    // qq Id
                    if (beforeQqID != newWhatsAppID) {
                        val modifyQQIDDiffContent =
                            modifyContentBuilder.modifyQQ(beforeQqID, newWhatsAppID)
                        modifyContentList.add(modifyQQIDDiffContent)
                    }

                    // 省份 ID
                    if (beforeProvincesID != provincesID) {
                        val modifyProvincesIDDiffContent = modifyContentBuilder.modifyProvincesID(
                            beforeProvincesID,
                            beforeProvinceName,
                            provincesID,
                            afterProvinceName
                        )
                        modifyContentList.add(modifyProvincesIDDiffContent)
                    }

                    // 省份 ID
                    if (beforeProvincesID != provincesID) {
                        val modifyProvincesIDDiffContent = modifyContentBuilder.modifyProvincesID(
                            beforeProvincesID,
                            beforeProvinceName,
                            provincesID,
                            afterProvinceName
                        )
                        modifyContentList.add(modifyProvincesIDDiffContent)
                    }

                    // 城市區域 ID
                    if (beforeCityID != cityID) {
                        val modifyCityIDDiffContent = modifyContentBuilder.modifyCityID(
                            beforeCityID,
                            beforeCityName,
                            cityID,
                            afterCityName
                        )
                        modifyContentList.add(modifyCityIDDiffContent)
                    }

                    // 地區 ID
                    if (beforeDistrictID != districtID) {
                        val modifyDistrictIDDiffContent = modifyContentBuilder.modifyCityID(
                            beforeDistrictID,
                            beforeDistrictName,
                            districtID,
                            afterDistrictName
                        )
                        modifyContentList.add(modifyDistrictIDDiffContent)
                    }

                    // 城市地址
                    if (beforeAddress != newAddress) {
                        val modifyAddressDiffContent =
                            modifyContentBuilder.modifyAddress(beforeAddress, newAddress)
                        modifyContentList.add(modifyAddressDiffContent)
                    }

                    // 郵遞區號
                    if (beforePostCode != newPostCode) {
                        val modifyPostCodeDiffContent =
                            modifyContentBuilder.modifyPostCode(beforePostCode, newPostCode)
                        modifyContentList.add(modifyPostCodeDiffContent)
                    }

                    // 如果是用遮蔽的 email 發 api 會變更為第一次取得的 email
                    val submitMail = if (newEmail == maskEmail) {
                        noMaskEmail.toString()
                    } else {
                        newEmail
                    }

                    // email
                    if (beforeEmail != submitMail) {
                        val modifyEmailDiffContent =
                            modifyContentBuilder.modifyEmail(beforeEmail, submitMail)
                        modifyContentList.add(modifyEmailDiffContent)
                    }

                    // 暱稱
                    if (edtNickname.text.toString() != beforeNickname) {
                        val modifyEmailDiffContent = modifyContentBuilder.modifyNickName(
                            beforeNickname,
                            edtNickname.text.toString()
                        )
                        modifyContentList.add(modifyEmailDiffContent)
                    }

                    // 是否接收簡訊
                    if (beforeIsReceiveSMS != afterIsReceiveSMS) {
                        val modifyEmailDiffContent = modifyContentBuilder.modifyIsReceiveSMS(
                            beforeIsReceiveSMS,
                            afterIsReceiveSMS
                        )
                        modifyContentList.add(modifyEmailDiffContent)
                    }

                    // 是否接收優惠
                    if (beforeIsGift != afterIsGift) {
                        val modifyEmailDiffContent =
                            modifyContentBuilder.modifyIsGift(beforeIsGift, afterIsGift)
                        modifyContentList.add(modifyEmailDiffContent)
                    }
                    // The checks run in order and stop at the first failure. An empty nickname
                    // scrolls to the top and focuses the field without a dialog; a nickname over
                    // the register limit shows the length error.
                    val nicknameLength = AppApplication.applicationContext.resources
                        .getInteger(R.integer.nickname_register_input_length)
                    if (edtNickname.text.toString() == "") {
                        rootView?.scrollTo(0, 0)
                        edtNickname.requestFocus()
                        return@run
                    } else if (edtNickname.length() > nicknameLength) {
                        KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.member_profile_nickname_length_error))
                        return@run
                    }
                    // Line ID 限制 5-32 字元
                    if (newLineID.length !in 5..32 && !newLineID.isEmpty()) {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.contact_information_telegram_input_error))
                        return@run
                    }
                    // WhatsApp ID 限制 11-14 字元
                    if (newWhatsAppID.length !in 11..14 && !newWhatsAppID.isEmpty()) {
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.contact_information_whatsapp_input_error))
                        return@run
                    }
                    // 未改變任何資料
                    if (beforeEmail == submitMail && beforeQqID == newWhatsAppID && beforeLineID == newLineID
                        && beforeAddress == newAddress && beforePostCode == newPostCode && afterIsReceiveSMS == beforeIsReceiveSMS
                        && afterIsGift == beforeIsGift && (edtNickname.text.toString() == beforeNickname)
                        && (beforeProvincesID == provincesID) && (beforeCityID == cityID)
                        && (beforeDistrictID == districtID)
                    ) {
                        KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.member_profile_warning_nothingChange))
                        return@run
                    }
                    // A special account never sends an update and always gets the nothing-changed
                    // message.
                    if (!cache.getIsSpecialAccount()) {
                        // The address chain is checked level by level. For example, provincesID 5,
                        // cityID 12 and districtID 0 stops at the district prompt; once a district
                        // is set, both the address and the postal code must be filled. A non-empty
                        // email must pass KuRegexUtil.checkEmail.
                        if (KuRegexUtil.checkEmail(submitMail).not() && submitMail != "") {
                            // 電子信箱
                            KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.dialog_email_format_wroning))
                        } else if (provincesID == 0 && (!newAddress.isEmpty() || !newPostCode.isEmpty())) {
                            // 地址
                            KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.dialog_please_input_provincesID))
                        } else if (provincesID != 0 && cityID == 0) {
                            KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.dialog_please_input_cityID))
                        } else if (cityID != 0 && districtID == 0) {
                            KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.dialog_please_input_districtID))
                        } else if (districtID != 0 && newAddress == "") {
                            KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.dialog_please_input_address))
                        } else if (districtID != 0 && newPostCode == "") {
                            KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.dialog_please_input_postal_code))
                        } else if (provincesID == 0 && cityID == 0 && districtID == 0 && newAddress == "" &&
                            newPostCode == ""
                        ) {
                            // Both send branches show loading and lock the button; resetBtnSubmit
                            // or updateSucceed unlocks it again.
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
                                newAddress,
                                newPostCode,
                                newLineID,
                                newWhatsAppID,
                                verifyWithdrawSECMessage,
                                submitMail,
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
                                districtID.toString(),
                                newAddress,
                                newPostCode,
                                newLineID,
                                newWhatsAppID,
                                verifyWithdrawSECMessage,
                                submitMail,
                                modifyContentList
                            )
                        }
                    } else {
                        KuDialogHelper.showAndBlock(DialogMessage(this@ContactInformationFragmentId, R.string.member_profile_warning_nothingChange))
                        return@run
                    }
                }
            }

            R.id.imgReceiver -> {
                // Only the after value changes here; the baseline stays until the next load.
                afterIsReceiveSMS = if (afterIsReceiveSMS) {
                    false
                } else {
                    true
                }
                setImgReceiver(afterIsReceiveSMS)
            }

            R.id.imgGift -> {
                afterIsGift = if (afterIsGift) {
                    false
                } else {
                    true
                }
                setImgGift(afterIsGift)
            }

            else -> {}
        }
    }

    /**
     * Keyboard height is the decor view height minus the visible frame height, and more than 15%
     * of the screen counts as open. For example, 2000 px total and 1200 px visible gives 800 >
     * 300, so vFilling becomes 800 px tall. In the withdrawal layout, with 1800 px total and a 600
     * px dialog, allowHeight is 600; since 800 − 600 > 0, the margin becomes 800 px minus 61 dp.
     */
    override fun onGlobalLayout() {
        if (null == rootView) {
            return
        }
        if (context != null) {
            val totalDisplay = Rect()
            (context as Activity).window.decorView.getWindowVisibleDisplayFrame(totalDisplay)
            val screenHeight = (context as Activity).window.decorView.height
            // 鍵盤 高度
            val keyboardHeight = screenHeight - totalDisplay.height()
            if (keyboardHeight > screenHeight * 0.15) {
                // 鍵盤點開時
                vFilling.layoutParams.height = keyboardHeight
                vMarginBottom.visibility = View.GONE
                vFilling.visibility = View.VISIBLE
                if (rlWithdrawalDialog.visibility == View.VISIBLE) {
                    val totalHeight = rlWithdrawalDialog.measuredHeight
                    val dialogHeight = withdrawalDialog.measuredHeight
                    val allowHeight = (totalHeight - dialogHeight) / 2
                    if (keyboardHeight - allowHeight > 0) {
                        vWithdrawalDialogMargin.layoutParams.height =
                            keyboardHeight - AppApplication.convertDpToPixel(context, 61)
                        vWithdrawalDialogMargin.visibility = View.VISIBLE
                    }
                }
            } else {
                // 鍵盤關閉時
                vMarginBottom.visibility = View.VISIBLE
                vFilling.visibility = View.GONE
                vWithdrawalDialogMargin.visibility = View.GONE
            }
        }
    }

    /**
     * Only the text-field baselines are copied here, and beforeEmail takes the raw field text. The
     * toggle and area baselines are left as they are, and clearing both first-edit flags keeps the
     * next edit from wiping a just-saved value.
     */
    fun updateSucceed() {
        KuDialogHelper.dismissLoadingDialog()
        resetBtnSubmit()
        beforeNickname =
            edtNickname.text.toString()
        beforeLineID = edtLine.text.toString()
        beforeQqID = edtWhatsApp.text.toString()
        beforeAddress = edtAddress.text.toString()
        beforePostCode = edtPostalCode.text.toString()
        beforeEmail = edtMail.text.toString()
        doFirstLineClear = false
        doFirstQQIDClear = false
        updateDialog?.show()
    }

    /**
     * Restores the idle label and re-enables the button after a finished or interrupted update.
     */
    fun resetBtnSubmit() {
        btnSubmit.text = getString(R.string.member_profile_confirm_edit)
        btnSubmit.isEnabled = true
    }

    /**
     * 沒有回應資料時從 KuCache 取得
     */
    fun updateView(getMemberFrontendInfoResp: GetMemberFrontendInfoResp?) {
        val isSetWithdrawal =
            getMemberFrontendInfoResp?.data?.isSetWithdrawal
                ?: cache.isSetWithdrawalSecretCode()

        // dialog 已顯示則不重複處理
        if (setProtectPasswordDialog != null && setProtectPasswordDialog!!.isShowing) {
            return
        }
        // Only an explicit false enters, and only for memberStatus 1 to 3; any other status falls
        // through to the normal path.
        if (false == isSetWithdrawal) {
            val memberStatus = KuCache.getInstance().memberStatus
            if (memberStatus >= 1 && memberStatus <= 3) {
                // 尚未設置過提領密碼的會員顯示此 dialog
                setProtectPasswordDialog = SimpleMessageDialog(context)
                setProtectPasswordDialog?.setDialogValue(
                    AppApplication.applicationContext
                        .getString(R.string.dialog_sysInfo_no_protect_sec_msg1), true
                )
                // The loading dialog is closed only when the user confirms and the host is
                // MainActivityKt, since this branch returns before the final dismiss.
                setProtectPasswordDialog?.setListener {
                    if (activity is MainActivityKt) {
                        KuDialogHelper.dismissLoadingDialog()
                        (activity as MainActivityKt).changeFragment("KU_INDEX_SET_PROTECT_PASSWORD")
                    }
                }
                setProtectPasswordDialog?.show()
                return
            }
        }
        // The first call with a password set shows the cleared verification dialog instead of
        // filling. verifyWithdrawPWDSuccess later calls this method again with the flag set, which
        // reaches the fill branch.
        if (!hadVerifyPSecDialog && isSetWithdrawal) {
            hadVerifyPSecDialog = true
            verifyWithdrawalDialog?.pwdClear()
            verifyWithdrawalDialog?.show()
        } else {
            // 基礎資料 beforeValue
            if (getMemberFrontendInfoResp == null) {
                beforeIsReceiveSMS = cache.isReceiveSMS()
                afterIsReceiveSMS = cache.isReceiveSMS()
                beforeIsGift = cache.isGift()
                afterIsGift = cache.isGift()
                beforeNickname = cache.nickName
            } else {
                val getMemberFrontendInfoData = getMemberFrontendInfoResp.data

                // 資料可能為 null
                if (getMemberFrontendInfoData != null) {
                    accountName = cache.accountName
                    tvAccountName.text = accountName
                    tipMessage.text = accountName
                    beforeNickname = getMemberFrontendInfoData.nickName
                    edtNickname.setText(beforeNickname)
                    beforeEmail = getMemberFrontendInfoData.noMaskEmail
                    edtMail.setText(beforeEmail)
                    beforeAddress = getMemberFrontendInfoData.address
                    edtAddress.setText(beforeAddress)
                    val postCode = getMemberFrontendInfoData.postCode
                    beforePostCode = postCode ?: ""
                    edtPostalCode.setText(beforePostCode)
                    beforeLineID = getMemberFrontendInfoData.wechatID
                    edtLine.setText(beforeLineID)
                    beforeQqID = getMemberFrontendInfoData.qqid
                    edtWhatsApp.setText(beforeQqID)
                    beforeProvincesID = getMemberFrontendInfoData.provincesID
                    beforeCityID = getMemberFrontendInfoData.cityID
                    beforeDistrictID = getMemberFrontendInfoData.districtID

                    // Must run after the three before IDs are set, because it matches rows against
                    // them.
                    setAddress()

                    maskCellPhone = getMemberFrontendInfoData.cellPhone
                    noMaskCellPhone = getMemberFrontendInfoData.noMaskCellPhone
                    // The unmasked phone number is also stored in the shared cache tag under
                    // CellPhoneKey for other screens.
                    KuCache.getInstance().tag().put(R.string.CellPhoneKey, noMaskCellPhone)
                    tvPhoneNumber.text = maskCellPhone
                    noMaskEmail = getMemberFrontendInfoData.noMaskEmail
                    maskEmail = getMemberFrontendInfoData.noMaskEmail
                    edtMail.setText(noMaskEmail)
                    beforeEmail = getMemberFrontendInfoData.noMaskEmail
                    accountID = getMemberFrontendInfoData.accountID
                    // Requests verify status for types 1, 2 and 3; per memberIndexVerifyPass's
                    // doc, 1 and 2 switch the phone and email between masked and plain.
                    presenter.memberIndexCheckVerifyStatusByVerifyType(accountID, 1)
                    presenter.memberIndexCheckVerifyStatusByVerifyType(accountID, 2)
                    presenter.memberIndexCheckVerifyStatusByVerifyType(accountID, 3)
                    beforeIsReceiveSMS = getMemberFrontendInfoData.isReceiveSMS.toBoolean()
                    afterIsReceiveSMS = getMemberFrontendInfoData.isReceiveSMS.toBoolean()
                    beforeIsGift = (getMemberFrontendInfoData.isGift.toBoolean())
                    afterIsGift = (getMemberFrontendInfoData.isGift.toBoolean())
                    setImgReceiver(beforeIsReceiveSMS)
                    setImgGift(beforeIsGift)
                    // 以遮罩方式顯示
                    edtLine.transformationMethod =
                        object : PasswordTransformationMethod() {
                            override fun getTransformation(charSequence: CharSequence, view: View?): CharSequence {
                                val size = edtLine.text?.length ?: 0
                                return CustomInputHandler(charSequence, 3, size - 3, false, 6)
                            }
                        }
                    edtWhatsApp.transformationMethod =
                        object : PasswordTransformationMethod() {
                            override fun getTransformation(source: CharSequence, view: View?): CharSequence {
                                val size = edtWhatsApp.text?.length ?: 0
                                return CustomInputHandler(source, 3, size - 3, false, 6)
                            }
                        }
                    // Armed last, after the setText calls above, so the loading itself does not
                    // trigger the one-time wipe.
                    doFirstLineClear = true
                    doFirstQQIDClear = true
                }
            }
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * 依驗證結果切換手機號碼、email 的遮罩顯示。
     *
     * @param getMemberVerify 0 is pass, otherwise not verified
     * @param verifyType      1 is cellPhone, 2 is email
     */
    fun memberIndexVerifyPass(getMemberVerify: Int, verifyType: Int) {
        if (getMemberVerify == 0) {
            // 通過
            when (verifyType) {
                1 -> {
                    imgPhoneCheck.visibility = View.GONE
                    tvPhoneNumber.text = noMaskCellPhone
                }

                2 -> edtMail.setText(noMaskEmail)
            }
        } else {
            //未通過
            when (verifyType) {
                1 -> {
                    imgPhoneCheck.visibility = View.VISIBLE
                    tvPhoneNumber.text = maskCellPhone
                }

                2 -> edtMail.setText(maskEmail)
            }
        }
        dismissLoadingSwitch(3)
    }

    /**
     * Closing the dialog leaves this page, and submit sends the password only when the dialog
     * reports no input error. The forget-password action resets hadVerifyPSecDialog, so the check
     * is asked again when the user comes back.
     */
    private fun initVerifyWithdrawalDialog() {
        context?.let {
            verifyWithdrawalDialog = VerifyWithdrawalDialog(it)
            verifyWithdrawalDialog?.setListener(object: VerifyWithdrawalDialog.OnDialogListener {
                override fun imgCloseOnclick() {
                    popFragmentWithList()
                }

                override fun btnSubmitOnclick() {
                    KuNetworkUtil.getInstance().run(context) {
                        if (verifyWithdrawalDialog != null && !verifyWithdrawalDialog!!.isError()) {
                            verifyWithdrawalDialog?.btnSubmitSending()
                            verifyWithdrawalDialog?.edtPwd?.let { presenter.verifyWithdrawPWD(it) }
                        }
                    }
                }

                override fun btnForgetPwdOnclick() {
                    hadVerifyPSecDialog = false
                    changeFragment(
                        true,
                        LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(
                            2,
                            this@ContactInformationFragmentId.javaClass.simpleName
                        ),
                        "KU_INDEX_FORGET_PASSWORD"
                    )
                }
            })
        }
    }

    /**
     * Clears the typed password before showing the error, so the next attempt starts empty.
     */
    fun verifyWithdrawPWDWronging() {
        verifyWithdrawalDialog?.let {
            it.pwdClear()
            it.showSecWronging()
        }
    }

    /**
     * The error dialog cannot be closed by tapping outside; confirming clears the password field
     * and dismisses the error.
     */
    fun showErrorMsgBackPage(errorMsg: String) {
        KuDialogHelper.showAndBlock(DialogMessage(errorMsg)) {
            SimpleMessageDialog(it).apply {

                setCanceledOnTouchOutside(false)
                setListener {
                    verifyWithdrawalDialog?.pwdClear()
                    dismiss()
                }
            }
        }
    }

    /**
     * Keeps the returned message for the update request. It then rebuilds the form from the cached
     * info, this time with hadVerifyPSecDialog already true so the fill branch runs.
     */
    fun verifyWithdrawPWDSuccess(result: VerifyWithdrawPwdResp) {
        verifyWithdrawSECMessage = result.data.message
        verifyWithdrawalDialog?.let {
            it.dismiss()
            it.btnSubmitInit()
        }
        updateView(cache.getMemberFrontendInfo())
    }

    ////////////////////////// Utility ////////////////////////// 

    private fun setImgReceiver(isReceiveSMS: Boolean) {
        if (isReceiveSMS) {
            if (context != null) {
                Glide.with(context!!).load(R.drawable.svg_ic_btn_confirm_blue)
                    .into(imgReceiver)
            }
        } else {
            imgReceiver.setImageResource(0)
        }
    }

    /**
     * Same on/off image rule as setImgReceiver, applied to the gift toggle.
     */
    private fun setImgGift(isGift: Boolean) {
        if (isGift) {
            if (context != null) {
                Glide.with(context!!).load(R.drawable.svg_ic_btn_confirm_blue)
                    .into(imgGift)
            }
        } else {
            imgGift.setImageResource(0)
        }
    }

    /**
     * Only nickname focus scrolls, aligning the name row with the top; focus on other fields is
     * ignored here.
     */
    override fun onKeyboardFocusChange(view: View?, hasFocus: Boolean) {
        if (edtNickname.hasFocus()) {
            rootView?.scrollTo(0, rlName.top)
        }
    }

    /**
     * true shows dots with no ellipsis and hides the tip; false shows the plain name cut with an
     * ellipsis and opens the tip.
     */
    private fun updateMaskStatus(isEnable: Boolean) {
        isAccountMask = isEnable
        if (isEnable) {
            imgAccountNameMask.setImageResource(R.drawable.svg_icon_pwoff)
            tvAccountName.transformationMethod =
                PasswordTransformationMethod.getInstance()
            tvAccountName.ellipsize = null
            showTipAccount(false)
        } else {
            imgAccountNameMask.setImageResource(R.drawable.svg_icon_pwon)
            tvAccountName.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            tvAccountName.ellipsize = TextUtils.TruncateAt.END
            showTipAccount(true)
        }
    }

    /**
     * A show request while the tip is already visible falls to the else branch and hides it, so
     * repeated true calls alternate.
     */
    private fun showTipAccount(isShow: Boolean) {
        if (isShow && tipAccount.visibility != View.VISIBLE) {
            tipAccount.requestFocus()
            tipAccount.visibility = View.VISIBLE
        } else {
            tipAccount.visibility = View.GONE
        }
    }

    ////////////////////////// Event Intercept ////////////////////////// 

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (null != event) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val inTouch =
                    isTouchedView(tvAccountName, event.x.toInt(), event.y.toInt())
                if (!inTouch) {
                    showTipAccount(false)
                }
            }
        }
        return false
    }

    /**
     * Touches on the top bar or footer always hide the tip and are never consumed.
     */
    override fun onTouchTopBarEvent(event: MotionEvent?): Boolean {
        showTipAccount(false)
        return false
    }

    override fun onTouchFooterEvent(event: MotionEvent?): Boolean {
        showTipAccount(false)
        return false
    }

    /**
     * Bounds are inclusive on all sides. For example, a view at (100, 400) sized 200 × 50 accepts
     * x 100 to 300 and y 400 to 450.
     */
    private fun isTouchedView(view: View, touchX: Int, touchY: Int): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return touchX >= location[0] && touchX <= location[0] + view.width
                && touchY >= location[1] && touchY <= location[1] + view.height
    }

    /**
     * Declares the host callbacks for registration routing, footer refresh, content dialogs and
     * fragment replacement; this fragment itself calls them through LocateProvider's listener
     * type.
     */
    interface OnFragmentInteractionListener {
        /**
         * 是否要返回註冊的頁面
         */
        fun whichRegisteredFragment(index: String?): BaseFragment?

        /**
         * 更新主選單
         *
         */
        fun updateFooterBar(resp: GetCompetenceAppConfigResp)
        fun showContentDialogWithView(view: View)

        //清除進行中的 Dialog
        fun hideContentDialogAndClear()

        /**
         * 更換主頁的 fragment
         *
         * @param fragment 目標fragment
         */
        fun replaceFragment(fragment: Fragment?)
    }

    /**
     * Builds "localPart@domain" rows from a fixed template of domains; domains holds the subset
     * currently shown, and localPart holds the text typed before the last "@".
     */
    class SuggestionAdapter(var template: List<String>) : RecyclerView.Adapter<ViewHolder>(),
        View.OnClickListener {
        var dataChangedListener: OnDataChangedListener? = null
        private var localPart: String? = null
        private var listener: OnItemSelectedListener? = null
        private var domains: MutableList<String> = Collections.synchronizedList(ArrayList())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val context = parent.context
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.itemview_suggeststion, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The position is stored on the row so the shared onClick can find which domain was
            // tapped.
            holder.itemView.setTag(R.id.viewHolder_position, position)
            holder.itemView.setOnClickListener(this)
            // When localPart is null or empty, getItemCount returns 0, so this empty label is only a
            // guard.
            val label = if (localPart == null || localPart?.isEmpty() ?: true) {
                ""
            } else {
                "$localPart@${domains[position]}"
            }

            holder.textView.text = label
            // The divider view is hidden when the position equals the template's last index.
            holder.layout.visibility =
                if (position == template.size - 1) View.INVISIBLE else View.VISIBLE
            // Only the first row gets the grey background; the others are reset to 0 because rows
            // are recycled.
            holder.itemView.setBackgroundResource(
                when (position) {
                    0 -> R.color.color_bebebe
                    else -> 0
                })
        }

        /**
         * No local part means no rows, which is also why onDataChanged can report 0 and collapse
         * the list.
         */
        override fun getItemCount(): Int {
            return if (localPart == null || localPart?.isEmpty() ?: true) {
                0
            } else {
                domains.size
            }
        }

        @Synchronized
        fun setText(text: String?) {
            if (text == null) {
                return
            }

            // lastIndexOf is used, so with a second "@" the local part keeps the first one. For
            // example, "a@b@c" gives localPart "a@b" and filter "c".
            val index = text.lastIndexOf("@")
            if (index == -1) {
                localPart = text
                domains.clear()
                domains.addAll(template)
                notifyDataSetChanged()
                dataChangedListener?.onDataChanged(domains.size)
                return
            }

            if (index - 1 <= 0) {
                return
            }

            localPart = text.substring(0, index)
            if (index + 1 >= text.length) {
                // 有s@, 未搜寻时, 建议字串显示全部.
                domains.clear()
                domains.addAll(template)
                notifyDataSetChanged()
                dataChangedListener?.onDataChanged(domains.size)
            } else {
                val temp = text.substring(index + 1)
                val inputsList =
                    template.filter { it.startsWith(temp) }
                domains.clear()
                if (inputsList.isEmpty()) {
                    domains.addAll(template)
                } else {
                    domains.addAll(inputsList)
                }
                notifyDataSetChanged()
                dataChangedListener?.onDataChanged(domains.size)
            }
        }

        fun setItemSelectedListener(listener: OnItemSelectedListener) {
            this.listener = listener
        }

        /**
         * The row index comes from the tag set in onBindViewHolder and indexes the current domains
         * list.
         */
        override fun onClick(v: View) {
            val position = v.getTag(R.id.viewHolder_position) as Int
            if (listener != null) {
                // The picked text is rebuilt from localPart and the domain, so it always has exactly one
                // "@" after the typed local part.
                listener!!.onItemSelected("$localPart@${domains[position]}")
            }
        }
    }

    /**
     * Holds the divider layout and the text view so onBindViewHolder can set them without lookups.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var layout: View =
            itemView.findViewById<View>(R.id.itemview_suggeststion_layout)
        var textView: TextView =
            itemView.findViewById<TextView>(R.id.itemview_suggeststion_text)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(text: String)
    }

    /**
     * Reports the row count after each rebuild so the fragment can resize the list.
     */
    interface OnDataChangedListener {
        fun onDataChanged(itemCount: Int)
    }

    companion object {
        /**
         * Takes no arguments; all data is loaded after creation through the presenter.
         */
        @JvmStatic
        fun newInstance(): ContactInformationFragmentId {
            return ContactInformationFragmentId()
        }
    }
}
