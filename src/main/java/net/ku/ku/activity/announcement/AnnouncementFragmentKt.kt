/*
 * Shows an announcement screen holding either a personal-message page or a bulletin page in one
 * frame, with a shared row of select-all, cancel, delete and submit buttons. The factories store
 * the page type and opened news ID in companion state and put the transaction number or category
 * list in arguments. init then wires the buttons and changePage builds the matching view. Views
 * call back through OnAnnouncementListener to switch pages, toggle the button row or push a
 * fragment. Buttons reach the current view through OnIconClick, and presenter-driven update
 * methods reach it only when the matching page is shown.
 */
package net.ku.ku.activity.announcement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import net.ku.ku.R
import net.ku.ku.activity.announcement.bulletin.BulletinView
import net.ku.ku.activity.announcement.personalMessage.OnlineMessageFragmentKt
import net.ku.ku.activity.announcement.personalMessage.PersonalMessageView
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.GetPersonalMessageResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.Constant

/**
 * Argument keys are private to this file, so the arguments are only written by the companion
 * factories and read back in changePage.
 */
private const val NEWS_CATEGORY_LIST = "newsCategoryList"

/**
 * BULLETIN and PERSONAL_MESSAGE are the values annPageType holds and that changePage switches on;
 * any other value leaves the frame empty.
 */
const val BULLETIN = "bulletin"

const val PERSONAL_MESSAGE = "personalMessage"

private const val TRANS_NUM = "transNum"

class AnnouncementFragmentKt : BaseFragment() {

    @Retention(AnnotationRetention.RUNTIME)
    annotation class PageFrom {
        companion object {
            const val Home = "Home"
            const val Other = "Other"
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class PageType {
        companion object {
            const val PersonalMail = 0
            const val Bulletin = 1
        }
    }

    interface OnAnnouncementListener {
        /**
         * This has a default empty body, so the bulletin listener, which does not override it,
         * never changes the button row through it.
         */
        fun onVisibility(visible: Int) {}
        fun onChangeView(pageType: String)
        fun changeFragment(fragment: Fragment, tag: String, addToBackStack: Boolean, newsID: String)
    }

    /**
     * The button row only acts when the current mainView implements this; otherwise every click is
     * ignored.
     */
    interface OnIconClick {
        fun clickAll()
        fun clickDelete()
        fun clickCancel()
    }

    private val presenter = AnnouncementFragmentPresenter(this)
    /**
     * The same presenter is registered here and passed to whichever page view changePage builds,
     * so both pages share one presenter.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    private val btnSelectAll: TextView? by R.id.btnSelectAll.findViewF()
    private val btnCancel: AppCompatImageView? by R.id.btnCancel.findViewF()
    private val btnDelete: AppCompatImageView? by R.id.btnDelete.findViewF()
    private val btnSubmit: AppCompatImageView? by R.id.btnSubmit.findViewF()
    private val llAllBtn: LinearLayout? by R.id.llAllBtn.findViewF()
    private val flMain: FrameLayout? by R.id.flMain.findViewF()

    /**
     * This is the page view currently placed in flMain. It is null before changePage runs, or when
     * no context is attached.
     */
    private var mainView: View? = null


    companion object {
        /**
         * This lives in the companion, not the instance, so the last factory call or onChangeView
         * sets the page for every instance of this fragment.
         */
        var annPageType = PERSONAL_MESSAGE
        /**
         * This is handed to the next page view that changePage builds. It is set just before
         * navigating away and cleared on a page switch or a new factory call.
         */
        private var openNewsID = ""

        @JvmStatic
        fun newMessageInstance(transactionNumber: String) =
            AnnouncementFragmentKt().apply {
                annPageType = PERSONAL_MESSAGE
                openNewsID = ""
                arguments = Bundle().apply {
                    putString(TRANS_NUM, transactionNumber)
                }
            }

        @JvmStatic
        fun newBulletinInstance(newsCategory: ArrayList<Int>) =
            AnnouncementFragmentKt().apply {
                annPageType = BULLETIN
                openNewsID = ""
                arguments = Bundle().apply {
                    putIntegerArrayList(NEWS_CATEGORY_LIST, newsCategory)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_announcement_v2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs here, after onCreateView has inflated the layout that the button and frame
        // lookups read from.
        init()
    }

    private fun init() {
        btnSelectAll?.setOnClickListener {
            mainView?.let { hock ->
                if (hock is OnIconClick) {
                    hock.clickAll()
                }
            }

        }
        btnCancel?.setOnClickListener {
            mainView?.let { hock ->
                if (hock is OnIconClick) {
                    hock.clickCancel()
                    // Only cancel hides the button row itself; select-all and delete leave its
                    // visibility to the view's onVisibility callback.
                    llAllBtn?.visibility = View.GONE
                }
            }

        }
        btnDelete?.setOnClickListener {
            mainView?.let { hock ->
                if (hock is OnIconClick) {
                    hock.clickDelete()
                }
            }
        }
        btnSubmit?.apply {
            // Submit goes through ClickUtil with a default network check, and only then asks the
            // presenter whether submitting is allowed.
            setCustomClickListener(
                ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                    override fun mainEvent(view: View) {
                        mainView?.let { hock ->
                            if (hock is OnIconClick) {
                                presenter.checkIsCanSubmit()
                            }
                        }
                    }
                }).setNetWorkCheck(ClickUtil.NetWorkMode.Default)
            )
        }

        changePage()
    }

    private fun changePage() {
        // mainView is cleared first, so a missing context or an unknown type ends with an empty
        // frame rather than a stale view.
        mainView = null
        when (annPageType) {
            PERSONAL_MESSAGE -> {
                btnSubmit?.visibility = View.VISIBLE
                // A fragment made by newBulletinInstance has no transaction number, so switching
                // from bulletins to messages builds the view with "".
                val transactionNumber = arguments?.getString(TRANS_NUM) ?: ""
                mainView = context?.let { context ->
                    PersonalMessageView(
                        context,
                        transactionNumber,
                        openNewsID,
                        presenter,
                        object : OnAnnouncementListener {
                            override fun onVisibility(visible: Int) {
                                llAllBtn?.visibility = visible
                            }

                            override fun onChangeView(pageType: String) {
                                annPageType = pageType
                                openNewsID = ""
                                // Switching rebuilds in place. For example, onChangeView(BULLETIN)
                                // sets the type, clears openNewsID, and a message instance then
                                // gets an empty category list because its arguments hold none.
                                changePage()
                            }

                            override fun changeFragment(
                                fragment: Fragment,
                                tag: String,
                                addToBackStack: Boolean,
                                newsID: String
                            ) {
                                // The news ID is stored before navigating, so a later changePage
                                // on this fragment hands the same ID back to the rebuilt view.
                                openNewsID = newsID
                                changePageFragment(fragment, tag, addToBackStack)
                            }
                        })
                }
            }

            BULLETIN -> {
                llAllBtn?.visibility = View.GONE
                btnSubmit?.visibility = View.GONE
                val newsCategory: ArrayList<Int> =
                    arguments?.getIntegerArrayList(NEWS_CATEGORY_LIST) ?: ArrayList()
                mainView = context?.let { context ->
                    BulletinView(
                        context,
                        newsCategory,
                        openNewsID,
                        presenter,
                        object : OnAnnouncementListener {
                            override fun changeFragment(
                                fragment: Fragment,
                                tag: String,
                                addToBackStack: Boolean,
                                newsID: String
                            ) {
                                openNewsID = newsID
                                changePageFragment(fragment, tag, addToBackStack)
                            }

                            override fun onChangeView(pageType: String) {
                                annPageType = pageType
                                openNewsID = ""
                                changePage()
                            }
                        })
                }
            }
            else -> {}
        }

        // Any previous page view is removed before the new one is added, so the frame holds at
        // most one page.
        flMain?.removeAllViews()
        mainView?.let { flMain?.addView(it) }
    }

    /**
     * Each update method forwards only when the current page has the matching type; data for the
     * other page is dropped.
     */
    fun updateBulletinList(data: List<BulletinResp.BulletinDataList>? = null) {
        if (mainView is BulletinView) {
            (mainView as BulletinView).updateBulletinList(data)
        }
    }

    fun updateMessageStatus(message: String) {
        Constant.LOGGER.debug("updateMessageStatus:{}", message)
        if (mainView is PersonalMessageView) {
            (mainView as PersonalMessageView).updateMessageStatus(message)
        }
    }

    fun checkUnReadMessageCount() {
        if (mainView is PersonalMessageView) {
            (mainView as PersonalMessageView).checkUnReadMessageCount()
        }
    }

    fun updateMessageList(data: GetPersonalMessageResp?) {
        if (mainView is PersonalMessageView) {
            (mainView as PersonalMessageView).updateMessageList(data)
        }
    }

    /**
     * The loading dialog is dismissed before the online message fragment is pushed with back-stack
     * entry.
     */
    fun goToOnlineMsgPag() {
        KuDialogHelper.dismissLoadingDialog()
        changePageFragment(OnlineMessageFragmentKt.newInstance(), "KU_INDEX_ONLINE_MESSAGE", true)
    }

    fun changePageFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        // This adapts the argument order to BaseFragment's changeFragment(addToBackStack,
        // fragment, tag).
        changeFragment(addToBackStack, fragment, tag)
    }

    /**
     * This does nothing unless the host is a MainActivityKt.
     */
    fun getNotifyMessageUnreadCount() {
        (context as? MainActivityKt)?.getNotifyMessageUnreadCount()
    }

    override fun onResume() {
        // The action bar title is reset on every resume, so returning from a pushed fragment
        // restores the announcement title.
        super.onResume()
        (context as? MainActivityKt)?.updateActionBar(R.string.announcement_title)
    }
}
