/*
 * Runs the callback-request screen: the member picks one of six question-type tiles and one of
 * four language buttons, edits a phone number through an on-screen keyboard, and submits the
 * request through ReCallFragmentPresenter. Presenter results come back through updateQuestionType,
 * setPhoneNumber, updateSubmitResult and show1002Message, which fill labels, pre-fill a masked
 * number or close the screen. The selection fields, the two lookup lists and the unmasked number
 * are shared between the click handlers, the text watcher and checkSubmit. initView must run
 * before the queued phone lookup, so that the text watcher already exists when setPhoneNumber
 * writes the masked number.
 */
package net.ku.ku.activity.sub.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.sub.ReCallFragmentPresenter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.GetMemberCellPhoneByAccountIDResp
import net.ku.ku.data.newrs.bean.CallbackLanguage
import net.ku.ku.data.newrs.bean.QuestionType
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.android.KeyboardVIew
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

class ReCallFragment : BaseFragment(), View.OnClickListener {
  private val tvPhoneNumberContent: KuKeyboardTextView? by R.id.tvPhoneNumberContent.findViewF()
  private val softKeyboard: KeyboardVIew? by R.id.softKeyboard.findViewF()
  private val btnSubmit: AppCompatButton? by R.id.btnSubmit.findViewF()
  private val rlSport: RelativeLayout? by R.id.rlSport.findViewF()
  private val rlGame: RelativeLayout? by R.id.rlGame.findViewF()
  private val rlBall: RelativeLayout? by R.id.rlBall.findViewF()
  private val rlRegister: RelativeLayout? by R.id.rlRegister.findViewF()
  private val rlLive: RelativeLayout? by R.id.rlLive.findViewF()
  private val rlPoint: RelativeLayout? by R.id.rlPoint.findViewF()
  private val btnL0: TextView? by R.id.btnL0.findViewF()
  private val btnL1: TextView? by R.id.btnL1.findViewF()
  private val btnL2: TextView? by R.id.btnL2.findViewF()
  private val btnL3: TextView? by R.id.btnL3.findViewF()
  private val tvQuestionTypeTip: TextView? by R.id.tvQuestionTypeTip.findViewF()
  private val tvPhoneTip: TextView? by R.id.tvPhoneTip.findViewF()
  private val tvPoint: TextView? by R.id.tvPoint.findViewF()
  private val tvSport: TextView? by R.id.tvSport.findViewF()
  private val tvLive: TextView? by R.id.tvLive.findViewF()
  private val tvBall: TextView? by R.id.tvBall.findViewF()
  private val tvRegister: TextView? by R.id.tvRegister.findViewF()
  private val tvGame: TextView? by R.id.tvGame.findViewF()
  private val presenter = ReCallFragmentPresenter(this)
  private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
  /**
   * Filled by updateQuestionType; checkSubmit searches it to turn the selected tile's label back
   * into an ID.
   */
  private var questionTypesList: List<QuestionType>? = null
  private var callbackLanguageList: List<CallbackLanguage>? = null
  /**
   * Holds the real digits while the field may show a masked form such as 091****678; this value,
   * not the field text, is validated and sent.
   */
  private var noMaskPhoneNumber: String = ""
  /**
   * Null until a service tile is chosen; checkSubmit treats null as "no question type selected".
   */
  private var lastSelectServiceBtn: RelativeLayout? = null
  private var lastSelectServiceTv:TextView? = null
  /**
   * Set to btnL0 during initBtnLanguage, so a language starts out selected whenever btnL0 exists.
   */
  private var lastSelectLanguageBtn: TextView? = null

  override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_recall, container, false)
  }

  private fun initView() {
    tvPhoneNumberContent?.setTextType(0)
    softKeyboard?.bindView(tvPhoneNumberContent)

    initBtnService()
    initBtnLanguage()

    // Forwards focus changes so the custom keyboard can react when the phone field gains or loses
    // focus.
    tvPhoneNumberContent?.setOnFocusChangeListener { v, hasFocus ->
      if (v != null) {
        softKeyboard?.setOnFocusChange(v!!, hasFocus)
      }
    }

    tvPhoneNumberContent?.addTextChangedListener(object:TextWatcher{
      // Keeps noMaskPhoneNumber in step with a field that may contain asterisks. Example after
      // setPhoneNumber stores 0912345678 and shows 091****678: equal lengths (10) change nothing;
      // deleting one character gives length 9, so the stored number becomes 091234567; typing 9 at
      // the end gives length 11, so the new character is appended. Text without asterisks is
      // copied as-is.
      override fun afterTextChanged(editable: Editable) {
        if (editable.isNotEmpty() ) {
          if (!editable.toString().contains("*")) {
            noMaskPhoneNumber = editable.toString()
          } else if (noMaskPhoneNumber.length > editable.length) {
            // characters were deleted from the masked text: shorten the stored number
            noMaskPhoneNumber = noMaskPhoneNumber.substring(0,editable.length)
          } else if (noMaskPhoneNumber.length < editable.length) {
            // characters were appended to the masked text: keep the stored digits and add the new ones
            noMaskPhoneNumber += editable.subSequence(noMaskPhoneNumber.length,editable.length).toString()
          }
        } else {
          noMaskPhoneNumber = ""
        }

      }

      override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
      }
    })

    btnSubmit?.setOnClickListener(this)
  }

  private fun initBtnService() {
    rlSport?.setOnClickListener(this)
    rlGame?.setOnClickListener(this)
    rlBall?.setOnClickListener(this)
    rlRegister?.setOnClickListener(this)
    rlLive?.setOnClickListener(this)
    rlPoint?.setOnClickListener(this)

    // Requests the question types; the labels arrive later through updateQuestionType.
    presenter.getQuestionTypesList()
  }

  private fun initBtnLanguage() {
    callbackLanguageList = presenter.getCallbackLanguageList()
    btnL0?.setOnClickListener(this)
    btnL1?.setOnClickListener(this)
    btnL2?.setOnClickListener(this)
    btnL3?.setOnClickListener(this)
    // default to select language
    selectLanguage(btnL0)


    // Each button's label comes from the list entry with the matching ID. If an ID is missing from
    // the list, its button is left with empty text.
    var items = "";
    var english = "";
    var vietnam = "";
    var thailand = "";
    callbackLanguageList?.forEach {
      // IDs map to buttons as 6 to btnL0, 3 to btnL1, 1 to btnL2 and 5 to btnL3. ID 4 and any
      // other ID are ignored.
      when(it.callbackLanguageID) {
        1 -> {
          items = it.description
        }
        3 -> {
          english = it.description
        }
        4 -> {
          // no button shows this language
        }
        5 -> {
          vietnam = it.description
        }
        6 -> {
          thailand = it.description
        }
      }
    }

    // On phones the first button gets weight 1.6 and the other three 0.8 each, so it takes 1.6 /
    // 4.0 = 40% of the row. The casts require the buttons' parent to be a LinearLayout.
    if (!AppApplication.isTablet) {
      btnL0?.let {
        val params = it.layoutParams as LinearLayout.LayoutParams
        params.weight = 1.6f
        btnL0?.layoutParams = params
      }

      btnL1?.let {
        val params = it.layoutParams as LinearLayout.LayoutParams
        params.weight = 0.8f
        btnL1?.layoutParams = params
      }

      btnL2?.let {
        val params = it.layoutParams as LinearLayout.LayoutParams
        params.weight = 0.8f
        btnL2?.layoutParams = params
      }

      btnL3?.let {
        val params = it.layoutParams as LinearLayout.LayoutParams
        params.weight = 0.8f
        btnL3?.layoutParams = params
      }
    }


    btnL0?.text = thailand
    btnL1?.text = english
    btnL2?.text = items
    btnL3?.text = vietnam

  }


  /**
   * Highlights the tapped tile and its label, then resets the previously selected pair to the
   * unselected style. Tapping the current selection again returns early, so the pair is not
   * restyled. Choosing a tile also hides the "select a question type" tip.
   */
  private fun selectService(btn: RelativeLayout?, tv:TextView?) {
    if (btn == lastSelectServiceBtn && tv == lastSelectServiceTv) return
    tvQuestionTypeTip?.visibility = View.INVISIBLE
    tv?.setTextColor(
        ContextCompat.getColor(
            AppApplication.applicationContext,
            R.color.color_45b5d9
        )
    )
    btn?.setBackgroundResource(R.drawable.btn_recall_selected_background)


    if (lastSelectServiceBtn != null){
      lastSelectServiceTv?.setTextColor(
          ContextCompat.getColor(
              AppApplication.applicationContext,
              R.color.colorBlack
          )
      )
      lastSelectServiceBtn?.setBackgroundResource(R.drawable.btn_recall_unselected_background)
    }

    lastSelectServiceTv = tv
    lastSelectServiceBtn = btn
  }

  /**
   * Works the same way as selectService for a single language button: it highlights the new one,
   * un-highlights the previous one and remembers the choice.
   */
  private fun selectLanguage(btn: TextView?) {
    if (btn == lastSelectLanguageBtn) return
    btn?.setTextColor(
        ContextCompat.getColor(
            AppApplication.applicationContext,
            R.color.color_45b5d9
        )
    )
    btn?.setBackgroundResource(R.drawable.btn_recall_selected_background)

    if (lastSelectLanguageBtn != null){
      lastSelectLanguageBtn?.setTextColor(
          ContextCompat.getColor(
              AppApplication.applicationContext,
              R.color.colorBlack
          )
      )
      lastSelectLanguageBtn?.setBackgroundResource(R.drawable.btn_recall_unselected_background)
    }

    lastSelectLanguageBtn = btn

  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initView()

    // The phone lookup is queued only when the host is MainActivityKt. It is keyed by this class,
    // and onDestroyView removes the queued entry with the same key. The loading dialog shown here
    // is dismissed in setPhoneNumber or show1002Message.
    if (activity is MainActivityKt) {
      KuAppStateUtilKt.getInstance()
          .addQueue({
            KuDialogHelper.showLoadingDialog()
            presenter.getMemberCellPhoneByAccountID()
          }, javaClass, "onActivityCreated")
    }

  }

  /**
   * Validates all three inputs before sending, and reports every failing one instead of stopping
   * at the first.
   */
  private fun checkSubmit() {
    var canSubmit = true
    // Clears earlier error styling and tips first, so fields that are now valid no longer look
    // wrong.
    tvPhoneNumberContent?.setBackgroundResource(R.drawable.btn_recall_unselected_background)
    tvPhoneTip?.visibility = View.INVISIBLE
    tvQuestionTypeTip?.visibility = View.INVISIBLE
    if (lastSelectServiceBtn == null) {
      canSubmit = false
      tvQuestionTypeTip?.visibility = View.VISIBLE
    }

    if (lastSelectLanguageBtn == null) {
      canSubmit = false
      KuDialogHelper.showAndBlock(DialogMessage(this, R.string.service_recall_language_type_plz_select))
    }

    // At least 8 characters are required. An empty number shows the "please input" tip, while 1 to
    // 7 characters, e.g. 0912345, show the "too short" tip.
    if (noMaskPhoneNumber.length < 8) {
      canSubmit = false
      tvPhoneTip?.visibility = View.VISIBLE
      if (noMaskPhoneNumber.isEmpty()) {
        tvPhoneTip?.setText(R.string.service_recall_phone_number_plz_input)
      } else {
        tvPhoneTip?.setText(R.string.service_recall_phone_number_too_short)
      }
      tvPhoneNumberContent?.setBackgroundResource(R.drawable.btn_recall_error_background)
    }

    Constant.LOGGER.debug("QuestionType:{}\uff0cLanguageType:{}\uff0cPhoneNumber:{}", lastSelectServiceTv?.text, lastSelectLanguageBtn?.text, noMaskPhoneNumber)
    if(canSubmit){
      KuDialogHelper.showLoadingDialog()
      // IDs are found by matching the selected view's visible text against the list descriptions.
      // For example, a language button showing the description of entry 3 yields
      // callbackLanguageID 3. With no match, the ID stays 0.
      var questionTypeID: Int = 0
      questionTypesList?.firstOrNull {
        it.description == lastSelectServiceTv?.text.toString()
      }?.let {
        questionTypeID = it.questionTypeID
      }
      var callbackLanguageID: Int = 0
      callbackLanguageList?.firstOrNull {
        it.description == lastSelectLanguageBtn?.text.toString()
      }?.let {
        callbackLanguageID = it.callbackLanguageID
      }

      Constant.LOGGER.debug("QuestionType:{}\uff0cLanguageType:{}\uff0cPhoneNumber:{}", questionTypeID, callbackLanguageID,noMaskPhoneNumber)
      // Besides the two IDs and the unmasked number, the request carries the GUID read from shared
      // preferences under Key.GUID.
      presenter.submitCallbackRequest(questionTypeID, callbackLanguageID,noMaskPhoneNumber, MxSharedPreferences.getSpString(context, Key.GUID.toString()))
    }

  }

  override fun onResume() {
    super.onResume()
    baseListener?.updateActionBar(R.string.service_recall_item)
  }

  /**
   * Shows the success message and closes the loading dialog; dismissing the message pops this
   * fragment.
   */
  fun updateSubmitResult(createCallbackResp: CreateCallbackResp?) {
    val simpleMessageDialog = SimpleMessageDialog(context)

    simpleMessageDialog.setDialogValue(AppApplication.applicationContext.getString(R.string.service_recall_submit_success), false)
    simpleMessageDialog.setListener{
      simpleMessageDialog.dismiss()
      popFragmentWithList()
    }
    simpleMessageDialog.show()

    KuDialogHelper.dismissLoadingDialog()
  }

  /**
   * Masks indices 3 to 6 with four asterisks and keeps the first three and the remaining
   * characters. The number therefore needs at least seven characters, or substring(7) throws.
   * Setting the text triggers the watcher, and the equal lengths leave the stored number
   * unchanged.
   */
  fun setPhoneNumber(resp: GetMemberCellPhoneByAccountIDResp) {
    // ex: 0912345678 -> 091****678
    noMaskPhoneNumber = resp.data.cellPhone
    val cellPhoneBefore = noMaskPhoneNumber.substring(0,3)
    val cellPhoneAfter = noMaskPhoneNumber.substring(7)
    val cellPhoneContent = "$cellPhoneBefore****$cellPhoneAfter"
    tvPhoneNumberContent?.setText(cellPhoneContent)
    KuDialogHelper.dismissLoadingDialog()
  }

  /**
   * Shows a maintenance notice; confirming it goes back through the activity, and does nothing if
   * the fragment is already detached.
   */
  fun show1002Message() {
    KuDialogHelper.dismissLoadingDialog()
    val simpleMessageDialog = SimpleMessageDialog(context)
    simpleMessageDialog.setDialogValue(getString(R.string.service_recall_maintain_tip), true)
    simpleMessageDialog.setListener{
      activity ?: return@setListener
      activity?.onBackPressed()
    }
    simpleMessageDialog.show()

  }

  /**
   * Routes every registered click by view ID: language buttons to selectLanguage, service tiles to
   * selectService with their label, and submit to checkSubmit.
   */
  override fun onClick(view: View) {
    when (view.id) {
      R.id.btnL0 -> {
        selectLanguage(btnL0)
      }
      R.id.btnL1 -> {
        selectLanguage(btnL1)
      }
      R.id.btnL2 -> {
        selectLanguage(btnL2)
      }
      R.id.btnL3 -> {
        selectLanguage(btnL3)
      }
      R.id.btnSubmit -> {
        checkSubmit()
      }
      R.id.rlBall -> {
        selectService(rlBall, tvBall)
      }
      R.id.rlGame -> {
        selectService(rlGame, tvGame)
      }
      R.id.rlLive -> {
        selectService(rlLive, tvLive)
      }
      R.id.rlPoint -> {
        selectService(rlPoint, tvPoint)
      }
      R.id.rlRegister -> {
        selectService(rlRegister, tvRegister)
      }
      R.id.rlSport -> {
        selectService(rlSport, tvSport)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    KuAppStateUtilKt.getInstance().removeQueue(javaClass)
  }

  /**
   * Stores the list for the reverse lookup in checkSubmit and labels the tiles as 1 Point, 2
   * Sport, 3 Ball, 4 Live, 5 Register and 6 Game. Any other ID is ignored, and a tile with no
   * matching entry keeps its existing text.
   */
  fun updateQuestionType(list: List<QuestionType>) {
    questionTypesList = list
    list.forEach {
      when(it.questionTypeID){
        1 -> {
          tvPoint?.text = it.description
        }
        2 -> {
          tvSport?.text = it.description
        }
        3 -> {
          tvBall?.text = it.description
        }
        4 -> {
          tvLive?.text = it.description
        }
        5 -> {
          tvRegister?.text = it.description
        }
        6 -> {
          tvGame?.text = it.description
        }
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance() = ReCallFragment()
  }
}
