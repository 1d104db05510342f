/*
 * Lists what a host screen exposes to its child views: back navigation and closing, action
 * locking, full-screen and orientation control, the pre-room mute flag, and switching to beauty or
 * live views by tag or live id. The switching methods take a functionAfterChange callback that
 * defaults to doing nothing.
 */
package net.ku.sm.activity

import android.view.View
import androidx.constraintlayout.widget.Group
import net.ku.sm.activity.view.alliance.AllianceListView
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.value.LiveTag

interface ViewContract {

    fun currentViewIsRoom(): Boolean

    val allianceListView: AllianceListView
    val groupRefresh: Group

    /**
     * With the defaults, toRoot is false and targetIndex is null.
     */
    fun onBack(toRoot: Boolean = false, targetIndex: Int? = null)
    fun closeSM()

    fun collapseLobbyTitle()

    fun reconnectRoomSubView(fromCloseAll: Boolean)

    fun subscribeBeauty(isSubscribe: Boolean)

    fun isSearching(): Boolean

    /**
     * swipeable defaults to false when only the lock flag is passed.
     */
    fun setActionLock(isLock: Boolean, swipeable: Boolean = false)
    val isActionLock: Boolean

    fun setFullScreen(isFullScreen: Boolean)
    fun setFullScreenEdit()

    fun setPreRoomMute(isMute: Boolean)

    fun getTransferDialogClass(): Class<out BaseSMTransferDialog>?

    fun getRotation(): Int
    fun setRotation(rotation: Int)

    /**
     * The listener may be null.
     */
    fun changeOrientation(orientation: Int, onSystemUiVisibilityChangeListener: View.OnSystemUiVisibilityChangeListener?)
    fun cleanSystemUiVisibilityChangeListener()

    fun changeToBeautyFull(
        @LiveTag tag: String, position: Int, dataList: List<WsData.RoomDataItem>, isMultiMode: Boolean = true,
        forceShowFirstLoad: Boolean = false, functionAfterChange: () -> Unit = {}
    )
    fun showBeautyPreview(preview: String, liveId: Int)

    fun changeToViewFull(
        @LiveTag tag: String, objects: Any? = null, addToBackStack: Boolean = true,
        functionAfterChange: () -> Unit = {}
    )
    /**
     * The directBeautyRoom, forceShowFirstLoad and passCheckLive flags all default to false.
     */
    fun changeToViewByLiveId(
        liveId: Int, preview: String?, liveName: String?, isBeauty: Boolean, directBeautyRoom: Boolean = false,
        forceShowFirstLoad: Boolean = false, passCheckLive: Boolean = false, functionAfterChange: () -> Unit = {}
    )

    fun canChangeOrientation(): Boolean
}
