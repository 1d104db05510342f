/*
 * A ConstraintLayout panel that shows personal messages page by page through a
 * PersonalMessageAdapter and hands every data request to AnnouncementFragmentPresenter. On
 * construction it shows a loading dialog and requests either page 0 of the list or a single
 * message by targetTransNum. Results come back through updateMessageList, tempMessageList,
 * updateMessageStatus and checkUnReadMessageCount. Scrolling to the bottom asks for the next page,
 * guarded by isMessageLoading and isLastPage. The first-page response is cached in tempResp with a
 * timestamp in clickUtil, so refreshView can redraw from the cache while clickUtil.canRequest() is
 * false.
 */
package net.ku.ku.activity.announcement.personalMessage

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt.OnAnnouncementListener
import net.ku.ku.activity.announcement.AnnouncementFragmentKt.OnIconClick
import net.ku.ku.activity.announcement.AnnouncementFragmentPresenter
import net.ku.ku.data.api.response.GetPersonalMessageResp
import net.ku.ku.data.bean.MessageStatus
import net.ku.ku.data.bean.PersonalMessageDetail
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuDialogHelper

/**
 * A non-empty targetTransNum puts the view in single-message mode: it fetches one message, tells
 * the adapter so, and marks the first result read. messageID picks the row to expand and turns on
 * the scroll animation.
 */
class PersonalMessageView(context: Context, private val targetTransNum: String, private val messageID: String, private val presenter: AnnouncementFragmentPresenter, private val listener: OnAnnouncementListener) : ConstraintLayout(context), OnIconClick{

    private lateinit var scrollView: NestedScrollView
    private lateinit var rvPersonal: RecyclerView
    private lateinit var rlNoData: RelativeLayout
    private lateinit var vPersonalMessage: View
    private lateinit var vBulletin: View
    private lateinit var personalAdapter : PersonalMessageAdapter
    private val detailList = ArrayList<PersonalMessageDetail>()
    /**
     * Raised by one on each bottom-scroll request and reset to 0 on reload; the first-page check
     * in updateMessageList reads the response pager number, not this field.
     */
    private var pageNumber = 0
    private val PAGE_SIZE = 20
    /**
     * Set true when a page request starts and cleared when a list response arrives, so repeated
     * scroll events do not send duplicate page requests.
     */
    private var isMessageLoading = false
    private var isLastPage = false
    private var simpleMessageDialog: SimpleMessageDialog? = null
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Position of the last row the adapter expanded; messageIDPosition falls back to it when no
     * row matches messageID.
     */
    private var lastOpen = 0
    /**
     * Cached first-page response reused by refreshView; updateMessageStatus clears it so the
     * refresh after a status change always reloads.
     */
    private var tempResp : GetPersonalMessageResp? = null
    private lateinit var clickUtil:ClickUtil

    init {
        clickUtil = ClickUtil(3000)
        LayoutInflater.from(context).inflate(R.layout.layout_personal_mail, this)
        initView()
        KuDialogHelper.showLoadingDialog()
        pageNumber = 0
        // Same branch as refreshView: list mode asks for a page, single-message mode asks for the
        // one message.
        if (targetTransNum.isEmpty()) {
            presenter.getMessageList(pageNumber, PAGE_SIZE)
        } else {
            presenter.getSimpleMessage(targetTransNum)
        }
    }

    fun  initView(){
        vPersonalMessage = this.findViewById(R.id.vPersonalMessage)
        vPersonalMessage.isSelected = true
        vBulletin = this.findViewById(R.id.vBulletin)
        rlNoData = this.findViewById(R.id.rlNoData)
        rvPersonal = this.findViewById(R.id.rvPersonal)
        scrollView = this.findViewById(R.id.scrollView)
        clickUtil = ClickUtil(3000)
        // Load the next page once the scroll view reaches the bottom
        scrollView.setOnScrollChangeListener { nestedScrollView: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (!isMessageLoading && !isLastPage) {
                // Fires only at the exact bottom, when scrollY equals content height minus
                // viewport height, e.g. 2400 - 800 = 1600.
                if (scrollY == nestedScrollView.getChildAt(0).measuredHeight - nestedScrollView.measuredHeight) {
                    isMessageLoading = true
                    pageNumber += 1
                    presenter.getMessageList(pageNumber, PAGE_SIZE)
                }
            }
        }


        vBulletin.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener{
            override fun mainEvent(view: View) {
                listener.onChangeView("bulletin")
            }
        }))

        vPersonalMessage.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener{
            override fun mainEvent(view: View) {
                listener.onChangeView("personalMessage")
            }
        }))

        initPersonalRecycle()
    }

    private fun initPersonalRecycle(){
        rvPersonal.setHasFixedSize(true)
        rvPersonal.layoutManager = LinearLayoutManager(this.context)
        // The first argument is true only in single-message mode.
        personalAdapter = PersonalMessageAdapter(targetTransNum.isNotEmpty(), object : PersonalMessageAdapter.OnItemClickListener{
            override fun onItemExpand(itemView: View, position: Int) {
                lastOpen = position
                // The scroll to the expanded row runs only when a messageID was given, animating
                // scrollY to the row's top over 200 ms.
                if (messageID.isNotEmpty()) {
                    ObjectAnimator.ofInt(scrollView, "scrollY", itemView.top).setDuration(200).start()
                }
            }

            override fun onItemClick(messageDetail: PersonalMessageDetail) {
                updateToRead(messageDetail)
            }

            override fun onItemCheck() {
                // The listener shows or hides its bar depending on whether any row is currently
                // checked.
                if (personalAdapter.isCheck()) {
                    listener.onVisibility(View.VISIBLE)
                } else {
                    listener.onVisibility(View.GONE)
                }
            }

            override fun  changeFragment(fragment: Fragment, tag: String, addToBackStack: Boolean, messageID: String){
                listener.changeFragment(fragment, tag, addToBackStack, messageID)
            }
        })
        rvPersonal.adapter = personalAdapter
    }

    override fun clickAll() {
        personalAdapter.selectAll(true, rvPersonal)
    }

    override fun clickCancel() {
        personalAdapter.selectAll(false, rvPersonal)
    }

    override fun clickDelete() {
        deleteSelect()
    }

    private fun deleteSelect() {
        // If the adapter returns selected entries, deletion waits for confirmation. If nothing is
        // selected but messages exist, a notice is shown. If the list is empty, nothing happens.
        val list = personalAdapter.deleteSelect()
        if (list.size != 0) {
            confirmDialog = ConfirmDialog(
                context,
                context.getString(R.string.personal_message_delete_confirm)
            ) { view: View? ->
                confirmDialog?.dismiss()
                KuDialogHelper.showLoadingDialog()
                // The second argument is true here and false in updateToRead.
                presenter.updateMessageStatus(list, true)
            }.also { confirmDialog = it }
            confirmDialog?.show()
        } else if (detailList.size > 0) {
            simpleMessageDialog = SimpleMessageDialog(context, context.getString(R.string.personal_message_delete_null), false) { view: View? ->
                simpleMessageDialog?.dismiss()
            }.also { simpleMessageDialog = it }
            simpleMessageDialog?.show()
        }
    }

    fun checkUnReadMessageCount(){
        // Unread count is requested only when the adapter reports no unread message; the loading
        // dialog is dismissed in either case.
        if (!personalAdapter.isUnReadMessage()) {
            presenter.getNotifyMessageUnreadCount()
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    fun updateMessageStatus(message: String){
        // An empty message skips the success dialog, but the cache is still dropped and the list
        // reloaded.
        if (message.isNotEmpty()) {
            simpleMessageDialog = SimpleMessageDialog(context, context.getString(R.string.personal_message_delete_success), false) { view: View? ->
                simpleMessageDialog?.dismiss()
            }.also { simpleMessageDialog = it }
            simpleMessageDialog?.show()
        }
        tempResp = null
        refreshView()
        KuDialogHelper.dismissLoadingDialog()
    }

    private fun refreshView() {
        // The adapter is emptied first so stale rows do not show while the reload or cache replay
        // runs.
        detailList.clear()
        personalAdapter.updateList(detailList)
        // Reuse the cached first page while requests are throttled, otherwise reload
        if (clickUtil.canRequest() || tempResp == null){
            KuDialogHelper.showLoadingDialog()
            pageNumber = 0
            if (targetTransNum.isEmpty()) {
                presenter.getMessageList(pageNumber, PAGE_SIZE)
            } else {
                presenter.getSimpleMessage(targetTransNum)
            }
            presenter.getNotifyMessageUnreadCount()
        }else{
            tempMessageList(tempResp)
        }
    }

    /**
     * Replays a cached response by replacing the list outright instead of appending. Unlike
     * updateMessageList, it does not dismiss the loading dialog.
     */
    fun tempMessageList(resp: GetPersonalMessageResp?){
        // Responses that arrive while this panel is hidden are ignored, and isMessageLoading stays
        // as it was.
        if (visibility != View.VISIBLE) return
        isMessageLoading = false
        // An empty or null response shows the no-data layout only when nothing is listed yet;
        // otherwise the current rows stay.
        if (resp != null && resp.data != null && resp.data.isNotEmpty()) {
            rlNoData.visibility = View.GONE
            detailList.clear()
            isLastPage = resp.pager.isLastPage
            detailList.addAll(resp.data)
            personalAdapter.updateList(detailList)
            expandMessage(messageIDPosition)
            if (targetTransNum.isNotEmpty() && resp.data != null && resp.data.isNotEmpty()) {
                updateToRead(resp.data[0])
            }
        } else if (detailList.size == 0) {
            rlNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Handles each page response from the presenter by appending rows and re-expanding the target
     * message, then always closes the loading dialog.
     */
    fun updateMessageList(resp: GetPersonalMessageResp?) {
        if (visibility != View.VISIBLE) return
        isMessageLoading = false
        if (resp != null && resp.data != null && resp.data.isNotEmpty()) {
            rlNoData.visibility = View.GONE
            // A response whose pager reports page 1 starts a fresh list, becomes the cached
            // response and stamps the request time that canRequest checks.
            if (resp.pager.pageNumber == 1){
                detailList.clear()
                tempResp = resp
                clickUtil.lastReqTime = System.currentTimeMillis()
            }
            isLastPage = resp.pager.isLastPage
            // Later pages are appended, and isLastPage from the pager stops further scroll
            // requests.
            detailList.addAll(resp.data)
            personalAdapter.updateList(detailList)
            expandMessage(messageIDPosition)
            // In single-message mode, showing the message marks its first entry read.
            if (targetTransNum.isNotEmpty() && resp.data != null && resp.data.isNotEmpty()) {
                updateToRead(resp.data[0])
            }
        } else if (detailList.size == 0) {
            rlNoData.visibility = View.VISIBLE
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    // Position of the message matching messageID, or the last expanded one
    private val messageIDPosition: Int
        get() {
            // Linear search that returns the first row whose messageID matches.
            for (i in personalAdapter.mainList.indices) {
                val info = personalAdapter.mainList[i]
                if (info.messageID == messageID) {
                    return i
                }
            }
            return lastOpen
        }

    private fun expandMessage(position: Int) {
        if (personalAdapter.mainList.isNotEmpty()) {
            // Posted so the lookup runs after the adapter update is laid out; a row with no bound
            // view holder, such as one off-screen, is not expanded.
            rvPersonal.post {
                val viewHolder =  rvPersonal.findViewHolderForAdapterPosition(position)
                if (viewHolder != null) {
                    personalAdapter.expandControl(position, viewHolder)
                }
            }
        }
    }

    /**
     * Builds read-status entries that keep each message's isDelete value, then sends them in one
     * presenter call.
     */
    private fun updateToRead(messageDetail: PersonalMessageDetail?) {
        val updateList =  ArrayList<MessageStatus>()

        messageDetail?.let {
            // Without complaintContent, the linked response message is marked read too, provided
            // responseMessage is present and responseMessageID passes the checks below.
            if (messageDetail.complaintContent == null) {
                run {

                    val status = MessageStatus()
                    status.messageID = messageDetail.messageID
                    status.isRead = true
                    status.isDelete = messageDetail.isDelete
                    updateList.add(status)

                    // Also mark the linked response message as read
                    if (messageDetail.responseMessage != null
                        && messageDetail.responseMessageID != null && messageDetail.responseMessageID.isNotEmpty()
                        && messageDetail.responseMessageID != "00000000-0000-0000-0000-000000000000"
                    ) {
                        val responseStatus = MessageStatus()
                        responseStatus.messageID = messageDetail.responseMessageID
                        responseStatus.isRead = true
                        responseStatus.isDelete = messageDetail.isDelete
                        updateList.add(responseStatus)

                    }
                }
            }else{
                val status = MessageStatus()
                status.messageID = messageDetail.messageID
                status.isRead = true
                status.isDelete = messageDetail.isDelete
                updateList.add(status)
            }

        }

        // Called even when messageDetail is null, in which case the list sent is empty.
        presenter.updateMessageStatus(updateList, false)

    }


}
