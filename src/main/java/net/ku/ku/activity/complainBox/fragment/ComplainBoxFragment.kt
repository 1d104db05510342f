package net.ku.ku.activity.complainBox.fragment

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.complainBox.ComplainBoxFragmentPresenter
import net.ku.ku.activity.complainBox.adapter.BeAccountAdapter
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetEnableBEAccountListResp
import net.ku.ku.data.bean.SelectClass
import net.ku.ku.data.newrs.bean.Customer
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuAutoCompleteTextView
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.adapter.SelectDialogAdapter
import net.ku.ku.util.android.KeyboardShowListener
import net.ku.ku.util.copyTextToClipboard

class ComplainBoxFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    private fun initAttitudeDialog() {
        context?.let {
            val dialog = Dialog(it)
            dialog.setContentView(R.layout.dialog_member_trade_select_class)
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.rvSelectClass)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(dialog.context)
            attitudeAdapter = SelectDialogAdapter(attitudeTypeArray) { title, i ->
                tvComplainAttitude?.text = title
                selectPosition = i
                attitudeDialog?.dismiss()
            }
            recyclerView.addItemDecoration(DividerItemDecoration(dialog.context, DividerItemDecoration.VERTICAL))
            recyclerView.adapter = attitudeAdapter
            attitudeDialog = dialog
            // The label starts at the placeholder, so initView must fill attitudeTypeArray before
            // this runs.
            tvComplainAttitude?.text = attitudeTypeArray[0].name
        }
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.main_complaint)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_complain_box, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The load is queued under this class so onDestroyView can remove it if the view goes away
        // first.
        KuAppStateUtilKt.getInstance().addQueue(Runnable {
            KuDialogHelper.showLoadingDialog()
            // The loading dialog is dismissed in updateBEAccountList, which must be called on both
            // success and failure paths.
            presenter.getBEAccountList()
        }, javaClass, "onActivityCreated")
        initView()
        initAttitudeDialog()
        // The height is read after layout via post, overriding the 0 assigned in initView before
        // autoCompleteTextHeight was set.
        autoCompleteComplainPerson?.run {
            post {
                getDropdownHeight()
                dropDownHeight = autoCompleteTextHeight
            }
        }
    }


    private fun initView() {

        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)

        //提醒
        tvTip?.run {
            val temp = AppApplication.applicationContext.getString(R.string.complain_tip)
            text = String.format(temp, "0")
        }

        //CS代碼
        autoCompleteComplainPerson?.run {

            dropDownVerticalOffset = 0
            dropDownHeight = autoCompleteTextHeight

            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    performClick()
                    // Each touch down toggles between opening the list and dropping focus;
                    // returning false below lets the view still handle the touch normally.
                    isDropDown = !isDropDown

                    if (isDropDown) {
                        beAccountAdapter?.setTvWidth(width)
                        dropSuggestion(text)
                        showDropDown()
                    } else {
                        clearFocus()
                    }
                }
                false
            }

            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                keyboardShowListener.onFocusChange(v, hasFocus)
                if (text.isNotEmpty()) {
                    // The 100 ms delay lets an item click finish and move focus before checking;
                    // free text that is not an exact nickname is wiped once focus is gone.
                    postDelayed({
                        if (!isFocused) {
                            var isHave = false
                            for (item in beAccountList) {
                                if (item == text.toString()) {
                                    isHave = true
                                    break
                                }
                            }
                            if (!isHave) {
                                setText("")
                            }
                        }
                    }, 100)
                }
            }

            onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
                clearFocus()
                hideKeyboard()
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    dropSuggestion(s)
                }
            })

            setOnDismissListener {
                clearFocus()
                hideKeyboard()
            }

            // Whitespace is stripped from every insertion, including pastes, since nicknames are
            // matched exactly.
            filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
                if (source.contains("\\s".toRegex())) {
                    return@InputFilter source.replace("\\s".toRegex(), "")
                }
                null
            })
        }

        //投訴內容
        editComplainRecommend?.run {
            onFocusChangeListener = keyboardShowListener
            // The length filter runs first and caps content at wordLimit (1000) characters; the
            // second filter drops any insertion that KuRegexUtil.checkComplainContent matches.
            filters = arrayOf(InputFilter.LengthFilter(wordLimit), InputFilter { p0, _, _, _, _, _ ->
                if (KuRegexUtil.checkComplainContent(p0.toString())) {
                    return@InputFilter ""
                }
                return@InputFilter null
            })
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // The tip shows the current character count, starting from "0" set earlier.
                    tvTip?.text = String.format(AppApplication.applicationContext.getString(R.string.complain_tip), text.length.toString())
                }
            })
            setOnTouchListener { v, event ->
                if (v.id == R.id.editComplainRecommend) {
                    // While the text box can scroll, the parent scroll view is told not to steal
                    // the gesture; on ACTION_UP interception is allowed again.
                    if (canVerticalScroll(this)) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action) {
                            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
                false
            }
        }

        //投訴態度
        attitudeList = presenter.getAttitudeList()
        attitudeTypeArray.clear()
        attitudeTypeArray.add(SelectClass(AppApplication.applicationContext.getString(R.string.complain_attitude_plz_select)))
        attitudeList?.let {
            // Sorting happens in place on the presenter's list before the labels are built;
            // checkSubmit indexes the same list, so both must see this order.
            Collections.sort(it)
            for (customer in it) {
                attitudeTypeArray.add(SelectClass(customer.message))
            }
        }
        // The placeholder starts checked, matching selectPosition 0 and the label set in
        // initAttitudeDialog.
        attitudeTypeArray[0].isCheck = true

        //送出
        btnSubmit?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                checkSubmit()
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))

        //清除
        btnClear?.run {
            background = KResourceUtil.getSimpleBackground(
                    R.color.white, R.color.color_45b5d9,
                    AppApplication.convertDpToPixelF(AppApplication.applicationContext, 2.5f)
            )
        }

        btnClear?.setOnClickListener {
            // Resetting the adapter to index 0 does not reset selectPosition or the attitude
            // label, so a previous choice stays in effect for submit.
            attitudeAdapter?.updateList(attitudeTypeArray, 0)
            autoCompleteComplainPerson?.setText("")
            editComplainRecommend?.setText("")
        }

        //投訴態度選單
        tvComplainAttitude?.setOnClickListener {
            attitudeDialog?.show()
        }


    }

    private fun pasteClipboardText(fragment: ComplainBoxFragment, view: View): Boolean {
        val clipboardManager = AppApplication.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard text has spaces removed, matching the whitespace filter on the person
        // field. The function always returns false, so callers never treat the event as consumed.
        if (clipboardManager.hasPrimaryClip() && (clipboardManager.primaryClip?.itemCount ?: 0) > 0) {
            val clipData = clipboardManager.primaryClip
            val item = clipData?.getItemAt(0)
            val clipText = item?.text.toString()
            copyTextToClipboard(clipText.replace(" ".toRegex(), ""), fragment, false)
        }
        return false
    }

    private fun dropSuggestion(s: Editable) {
        val newText = s.toString()
        // When the placeholder row for no suggestion is picked, its text is cleared so it cannot
        // count as a person.
        if (newText.isNotEmpty() && newText == AppApplication.applicationContext.getString(R.string.complain_no_suggestion)) {
            autoCompleteComplainPerson?.setText("")
        }

        // An empty match still gets one row of height so the dropdown can show its single
        // no-suggestion entry.
        var count = getSuggestionsSize(newText)
        if (count == 0) count = 1
        // Three or more matches cap the list at autoCompleteTextHeight (90dp); two matches get 2 ×
        // 30dp = 60dp; one wraps its content.
        when {
            count >= 3 ->
                autoCompleteComplainPerson?.dropDownHeight = autoCompleteTextHeight
            count == 1 -> {
                autoCompleteComplainPerson?.dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            else -> {
                val dropdownHeight = count * AppApplication.convertDpToPixel(AppApplication.applicationContext, 30)
                autoCompleteComplainPerson?.dropDownHeight = dropdownHeight
            }
        }
        // Typing reopens the dropdown state, so the next touch toggles it closed.
        isDropDown = true
    }

    /**
     * 無法滾動回傳false
     * @param edt target
     * @return can scroll
     */
    private fun canVerticalScroll(edt: EditText): Boolean {
        val scrollY = edt.scrollY
        // scrollRange is content height minus the visible text area; zero means everything fits
        // and the box cannot scroll.
        val scrollRange = edt.layout.height - (edt.height - edt.compoundPaddingTop - edt.compoundPaddingBottom)
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pending work queued in onActivityCreated is dropped here so it cannot run against a
        // destroyed view.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        } else {
            rootView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        }

        // Dismissing avoids leaking the dialog window after the view is gone.
        attitudeDialog?.dismiss()
    }

    /**
     * 送出
     */
    private fun checkSubmit() {

        // isCSSelect is set only by getSuggestionsSize, which runs on every text change, so it
        // reflects whether the current text equals a known nickname ignoring case.
        if (!isCSSelect) {
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.complain_person_not_null))
            return
        }

        if (selectPosition != 0) {
            // selectPosition counts the "please select" placeholder at index 0 of
            // attitudeTypeArray, so attitudeList index is one less; position 2 maps to
            // attitudeList[1]. This relies on attitudeList being the same sorted list used to
            // build attitudeTypeArray in initView.
            val performanceID = attitudeList?.get(selectPosition - 1)?.performanceID
                    ?: 0
            attitudeList?.let {
                val text = editComplainRecommend?.text
                if (text.isNullOrEmpty()) {
                    KuDialogHelper.showAndBlock(DialogMessage(this, R.string.complain_recommend_not_null))
                } else {
                    KuDialogHelper.showLoadingDialog()
                    // The map lookup is case sensitive while isCSSelect matched ignoring case, so
                    // text that differs only in case passes the first check and lands here with
                    // obj null.
                    val obj = beAccountMap[autoCompleteComplainPerson?.text.toString()]
                    if (obj != null) {
                        val cellPhone = KuCache.getInstance().cellPhone
                        val loginID = obj.loginID
                        val nickName = obj.nickName
                        val content = editComplainRecommend?.text?.toString() ?: ""
                        presenter.submitRecommend(cellPhone, loginID, nickName, performanceID, content)
                    } else {
                        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.complain_person_not_null))
                    }
                }
            }

        } else {
            //未選擇投訴態度
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.complain_attitude_not_null))
        }

    }

    /**
     * 更新投訴結果
     */
    fun updateSubmitResult() {
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.complain_complain_success)) { activity ->
            SimpleMessageDialog(activity).apply {
                // Closing the success message pops this fragment.
                setListener { popFragmentWithList() }
            }
        }
    }

    /**
     * 更新CS list
     */
    fun updateBEAccountList(getEnableBEAccountListResp: GetEnableBEAccountListResp?) {
        // Entries are appended, not replaced, so a second call duplicates nicknames in the list;
        // the map keeps the last entry per nickname.
        if (getEnableBEAccountListResp != null && getEnableBEAccountListResp.data != null) {
            for (resp in getEnableBEAccountListResp.data) {
                beAccountList.add(resp.nickName)
                beAccountMap[resp.nickName] = resp
            }
            // Without a context the adapter stays null and the field gets no suggestions.
            beAccountAdapter = context?.let { BeAccountAdapter(it, R.layout.itemview_complain_autocomplete, R.id.tvName, beAccountList) }//自動完成
            autoCompleteComplainPerson?.setAdapter(beAccountAdapter)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    private var autoCompleteTextHeight = 0

    private fun getDropdownHeight() {
        autoCompleteTextHeight = AppApplication.convertDpToPixel(AppApplication.applicationContext, 90)
    }

    private fun getSuggestionsSize(newText: String): Int {
        var count = 0
        isCSSelect = false
        for (item in beAccountMap.keys) {
            if (item.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault())))
                count++
            if (item.equals(newText, ignoreCase = true)) {
                isCSSelect = true
            }
        }
        return count
    }

    override fun onGlobalLayout() {
        rootView?.let {
            if (context != null) {
                val r = Rect()
                //r will be populated with the coordinates of your view that area still visible.
                (context as Activity).window.decorView.getWindowVisibleDisplayFrame(r)
                val height = (context as Activity).window.decorView.height
                val diff = height - r.height()
                // A visible area shrunk by more than 15% of the window height is treated as the
                // keyboard; vFilling then takes the hidden height so fields can scroll above it.
                if (diff > height * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    vMarginBottom?.visibility = View.GONE
                    vFilling?.visibility = View.VISIBLE
                    // The height is changed on existing layout params without requestLayout, so it
                    // applies on the next layout pass.
                    vFilling?.layoutParams?.height = diff
                } else {
                    vMarginBottom?.visibility = View.VISIBLE
                    vFilling?.visibility = View.GONE
                }
            }
        }
    }


    companion object{
        @JvmStatic
        fun getInstance(): ComplainBoxFragment {
            return ComplainBoxFragment()
        }
    }

    private val keyboardShowListener = KeyboardShowListener()
    private val presenter: ComplainBoxFragmentPresenter = ComplainBoxFragmentPresenter(this)
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    private var isCSSelect = false //cs整齊度檢查
    private var isDropDown = false
    private val beAccountList = ArrayList<String>()
    private val beAccountMap: MutableMap<String, GetEnableBEAccountListResp> = HashMap()
    private var beAccountAdapter: BeAccountAdapter? = null    //autoCompleteComplainPerson

    //投訴態度
    private val attitudeTypeArray = ArrayList<SelectClass>()
    private var attitudeDialog: Dialog? = null
    private var attitudeAdapter: SelectDialogAdapter? = null
    private var attitudeList: List<Customer>? = null
    private var selectPosition = 0

    private val wordLimit = 1000

    private val rootView: NestedScrollView? by findViewF(R.id.rootView)
    private val tvTip: TextView? by findViewF(R.id.tvTip)
    private val tvComplainAttitude: KuDrawableTextView? by findViewF(R.id.tvComplainAttitude)
    private val autoCompleteComplainPerson: KuAutoCompleteTextView? by findViewF(R.id.autoCompleteComplainPerson)
    private val editComplainRecommend: EditText? by findViewF(R.id.editComplainRecommend)
    private val btnSubmit: AppCompatButton? by findViewF(R.id.btnSubmit)
    private val btnClear: AppCompatButton? by findViewF(R.id.btnClear)

    //辨識鍵盤是否開啟 (距離底部高度)
    private val vFilling: View? by findViewF(R.id.vFilling)
    private val vMarginBottom: View? by findViewF(R.id.vMarginBottom)
}
