/*
 * Shows a pop-up drop-down of trade-type rows, each paired with a check-box image, and passes
 * every row click to the listener together with the shared list of check-box images. Which box
 * looks checked is left to the listener. The member-transfer row is shown and added to that list
 * only when the cache conditions in the constructor hold; otherwise it is hidden. reset replays a
 * click on the "All" row, and setMinWidth widens both the inner layout and its card together.
 */
package net.ku.ku.util.window

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache

class TradeTypeMenuWindow(private val context: Context, private val mlistener: TradeTypeMenuWindowListener) : PopupWindow(context) {

    private lateinit var imgCheckBox: AppCompatImageView
    private lateinit var imgCheckBoxDeposit: AppCompatImageView
    private lateinit var imgCheckBoxWithdrawal: AppCompatImageView
    private lateinit var imgCheckBoxMemberTrans: AppCompatImageView
    /**
     * Holds the All, deposit and withdrawal images in that order, plus the member-transfer image
     * only when its row is shown, so the listener can update every visible box at once.
     */
    var checkBoxList = ArrayList<AppCompatImageView>()
    private lateinit var llDropMenuMemberTrans: LinearLayout
    private lateinit var llDropMenuWithdrawal: LinearLayout
    private lateinit var llDropMenuAll: LinearLayout
    private lateinit var llDropMenuDeposit: LinearLayout
    private lateinit var llDropMenu: LinearLayout
    private lateinit var cvBackground: CardView

    init {
        contentView = View.inflate(this.context, R.layout.layout_trade_type_menu_window, null)

        imgCheckBox = contentView.findViewById(R.id.imgCheckBox)
        imgCheckBoxDeposit = contentView.findViewById(R.id.imgCheckBoxDeposit)
        imgCheckBoxWithdrawal = contentView.findViewById(R.id.imgCheckBoxWithdrawal)
        imgCheckBoxMemberTrans = contentView.findViewById(R.id.imgCheckBoxMemberTrans)
        llDropMenuMemberTrans = contentView.findViewById(R.id.llDropMenuMemberTrans)
        llDropMenuWithdrawal = contentView.findViewById(R.id.llDropMenuWithdrawal)
        llDropMenuAll = contentView.findViewById(R.id.llDropMenuAll)
        llDropMenuDeposit = contentView.findViewById(R.id.llDropMenuDeposit)
        llDropMenu = contentView.findViewById(R.id.llDropMenu)
        cvBackground = contentView.findViewById(R.id.cvBackground)

        checkBoxList.apply {
            add(imgCheckBox)
            add(imgCheckBoxDeposit)
            add(imgCheckBoxWithdrawal)
        }

        // If member transfer is not closed, the row is shown whatever the other two checks return;
        // if it is closed, the row is shown only when the except-global-limit flag is true and the
        // status is not 2.
        if ((KuCache.getInstance().isExceptGlobalLimitOutForMemberTransfer() && KuCache.getInstance().getMemberTransferStatus() != 2) || !KuCache.getInstance().isMemberTransferClosed()) {
            checkBoxList.add(imgCheckBoxMemberTrans)
        } else {
            // The hidden row still gets a click listener in initWindow, but its image is not in
            // checkBoxList.
            llDropMenuMemberTrans.visibility = View.GONE
        }

        // A transparent background drawable, together with outside touchability, lets a tap
        // outside the pop-up dismiss it without drawing any frame around the card.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        initWindow()
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun initWindow() {
        contentView.apply {
            llDropMenuAll.setOnClickListener {
                mlistener.onCheckBoxClick(imgCheckBox, checkBoxList)
            }
            llDropMenuDeposit.setOnClickListener {
                mlistener.onCheckBoxClick(imgCheckBoxDeposit, checkBoxList)
            }
            llDropMenuWithdrawal.setOnClickListener {
                mlistener.onCheckBoxClick(imgCheckBoxWithdrawal, checkBoxList)
            }
            llDropMenuMemberTrans.setOnClickListener {
                mlistener.onCheckBoxClick(imgCheckBoxMemberTrans, checkBoxList)
            }
        }
    }

    fun reset() {
        // Goes through the normal click path, so the listener handles a reset exactly as if the
        // user had picked the "All" row.
        llDropMenuAll.performClick()
    }

    /**
     * Setting both views keeps the card background as wide as its rows; passing an anchor's width
     * makes the menu at least that wide.
     */
    fun setMinWidth(width: Int) {
        llDropMenu.minimumWidth = width
        cvBackground.minimumWidth = width
    }

    interface TradeTypeMenuWindowListener {
        fun onCheckBoxClick(img: AppCompatImageView, list: ArrayList<AppCompatImageView>)
    }
}
