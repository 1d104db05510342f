/*
 * Presenter for the announcement screen that requests bulletins and personal messages from the
 * server and hands the results back to its fragment. Each request method first records the
 * wrapper's session, then starts a call through one of two API wrappers that share a single
 * BaseModel. When a call completes, it yields a pair: the first element carries an error code and
 * the second carries data. Error codes go through KuHelper.onApiStatusCode, and data reaches the
 * fragment through runOnMainThreadInLifecycle with the recorded session. Failed calls go to
 * KuHelper.onTaskFailure with an ApiFailure value naming the call.
 */
package net.ku.ku.activity.announcement

import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.GetMessageByAccountIDWithDeleteReq
import net.ku.ku.data.api.request.GetPersonalMessageReq
import net.ku.ku.data.bean.MessageStatus
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

/**
 * Bound to one AnnouncementFragmentKt; fragment() is nullable, so every callback fetches it again
 * when its result arrives.
 */
class AnnouncementFragmentPresenter(fragment: AnnouncementFragmentKt) :
    FragmentPresenter<AnnouncementFragmentKt>(fragment) {

    /**
     * This single BaseModel backs both API wrappers below.
     */
    private val baseModel = BaseModel()
    private val apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)
    /**
     * Public, unlike apiAnnouncement, so code holding the presenter can issue message calls
     * directly.
     */
    val apiMessage = BasePresenter.ApiMessage(baseModel)

    /**
     * Loads the bulletins for the given category ids; the loading dialog shown here is dismissed
     * in the done or fail branch.
     */
    fun getPageRevealableNewsByMultipleCondition(newsCategoryList: List<Int>) {
        KuDialogHelper.showLoadingDialog()

        // The language code is read from a string resource, so it follows the app's current locale
        // resources.
        val req = BulletinReq(
            newsCategoryList,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        // The session is captured before the request and passed to each runOnMainThreadInLifecycle
        // call, so the UI work is tied to the session in effect when the request started.
        val session = wrapper.session
        apiAnnouncement
            .ApiGetRevealableNewsByMultipleCondition(req)
            .done { (first, second) ->
                val announcementFragment = fragment() ?: return@done
                KuDialogHelper.dismissLoadingDialog()
                first?.let {
                    KuHelper.onApiStatusCode(it, announcementFragment) { resp ->
                        when (StatusCode.getEnum(resp.error.code)) {
                            // Only SC1003 is answered here, by refreshing the bulletin list with
                            // no data; every other code yields false.
                            StatusCode.SC1003 -> {
                                runOnMainThreadInLifecycle(
                                    { announcementFragment.updateBulletinList() },
                                    session
                                )
                                true
                            }
                            else -> false
                        }
                    }
                }

                second?.let { resp ->
                    runOnMainThreadInLifecycle(
                        { announcementFragment.updateBulletinList(resp.data) },
                        session
                    )
                }
            }
            .fail { e ->
                runOnMainThreadInLifecycle(
                    {
                        // In the fail branch, dismissal runs inside runOnMainThreadInLifecycle,
                        // whereas the done branch dismisses directly.
                        KuDialogHelper.dismissLoadingDialog()
                        // fragment() is read again at this point and may be null.
                        KuHelper.onTaskFailure(ApiFailure.ApiGetRevealableNewsByMultipleCondition, e, fragment())
                    },
                    session
                )
            }
    }

    /**
     * Sends status changes for the given messages; isDelete decides what the fragment does with a
     * successful response.
     */
    fun updateMessageStatus(
        messageStatusList: ArrayList<MessageStatus>,
        isDelete: Boolean
    ) {
        val session = wrapper.session

        apiMessage.ApiUpdateMessageStatusByList(messageStatusList)
            .done { (first, second) ->
                val announcementFragment = fragment() ?: return@done
                first?.let {
                    KuHelper.onApiStatusCode(
                        it,
                        announcementFragment
                    )
                }

                second?.let { resp ->
                    runOnMainThreadInLifecycle(
                        {
                            // Example: a delete passes resp.data.message to updateMessageStatus,
                            // while a read-status change makes the fragment recheck its unread
                            // count instead.
                            if (isDelete) {
                                val message: String =
                                    resp.data.message
                                announcementFragment.updateMessageStatus(message)
                            } else {
                                announcementFragment.checkUnReadMessageCount()
                            }
                        },
                        session
                    )
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiUpdateMessageStatusByList,
                    e,
                    fragment()
                )
            }
    }

    /**
     * Requests one page of personal messages, passing pageNumber and pageSize into the request
     * unchanged.
     */
    fun getMessageList(pageNumber: Int, pageSize: Int) {
        val req = GetPersonalMessageReq(pageNumber, pageSize)
        val session = wrapper.session

        apiMessage.ApiGetMessages(req)
            .done { (first, second) ->
                val announcementFragment = fragment() ?: return@done
                KuDialogHelper.dismissLoadingDialog()
                first?.let {
                    KuHelper.onApiStatusCode(it, announcementFragment) { resp ->
                        if (StatusCode.getEnum(resp.error.code) == StatusCode.SC1003) {
                            runOnMainThreadInLifecycle(
                                { announcementFragment.updateMessageList(null) },
                                session
                            )
                            true
                        } else {
                            false
                        }
                    }
                }

                second?.let { resp ->
                    runOnMainThreadInLifecycle(
                        { announcementFragment.updateMessageList(resp.data) },
                        session
                    )
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMessages,
                    e,
                    fragment()
                )
            }
    }

    /**
     * Fetches the messages for one transNum and feeds them to updateMessageList, so the fragment
     * handles them the same way as a page from getMessageList.
     */
    fun getSimpleMessage(transNum: String) {
        val req = GetMessageByAccountIDWithDeleteReq(transNum)
        val session = wrapper.session

        apiMessage.ApiGetMessageByAccountIDWithDelete(req)
            .done { (first, second) ->
                val announcementFragment = fragment() ?: return@done
                first?.let {
                    KuHelper.onApiStatusCode(it, announcementFragment) { resp ->
                        if (StatusCode.getEnum(resp.error.code) == StatusCode.SC1003) {
                            runOnMainThreadInLifecycle(
                                { announcementFragment.updateMessageList(null) },
                                session
                            )
                            true
                        } else {
                            false
                        }
                    }
                }

                second?.let { resp ->
                    runOnMainThreadInLifecycle(
                        { announcementFragment.updateMessageList(resp.data) },
                        session
                    )
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMessageByAccountIDWithDelete,
                    e,
                    fragment()
                )
            }
    }

    /**
     * Asks the server whether a new message may be submitted; resp.data is read as a Boolean.
     */
    fun checkIsCanSubmit() {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session

        apiMessage.ApiCheckAllowNewMessage()
            .done { (first, second) ->
                val announcementFragment = fragment() ?: return@done
                // No status code is special-cased here, so onApiStatusCode gets no handler lambda.
                first?.let { KuHelper.onApiStatusCode(it, announcementFragment) }

                second?.let { resp ->
                    runOnMainThreadInLifecycle(
                        {
                            // true opens the online message page; false shows a blocking dialog
                            // with the personal_message_5min_limit string.
                            if (resp.data) {
                                announcementFragment.goToOnlineMsgPag()
                            } else {
                                KuDialogHelper.showAndBlock(
                                    DialogMessage(announcementFragment, R.string.personal_message_5min_limit)
                                )
                            }
                        },
                        session
                    )
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCheckAllowNewMessage,
                    e,
                    fragment()
                )
            }
    }

    /**
     * Delegates to the fragment, and does nothing when fragment() is null.
     */
    fun getNotifyMessageUnreadCount() {
       fragment()?.getNotifyMessageUnreadCount()
    }

}
