/*
 * Shows the bulletin tab. It inflates the layout, wires the two tab buttons to the listener, and
 * asks the presenter for news in the given categories, both on construction and on each swipe
 * refresh. Results come back through updateBulletinList, which switches between the no-data panel
 * and the list. It then expands either the row whose newsID equals bulletinID or the first row.
 */
package net.ku.ku.activity.announcement.bulletin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.announcement.AnnouncementFragmentPresenter
import net.ku.ku.activity.main.MainSwipeRefreshLayout
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil

/**
 * When bulletinID is empty, no ID match is tried and the first row is expanded.
 */
class BulletinView(context: Context, private val newsCategoryList: java.util.ArrayList<Int>, private val bulletinID: String, private val presenter: AnnouncementFragmentPresenter, val listener: AnnouncementFragmentKt.OnAnnouncementListener) : FrameLayout(context) {

    private lateinit var vPersonalMessage : View
    private lateinit var vBulletin : View
    private lateinit var rlNoData : RelativeLayout
    private lateinit var rvBulletin : androidx.recyclerview.widget.RecyclerView

    /**
     * Created lazily on first access in initItemView; item clicks reach the listener with the
     * third argument fixed to true.
     */
    private val bulletinInfoAdapter by lazy { BulletinAdapter(object : BulletinAdapter.OnItemClickListener {//公告物件點擊監聽事件
        override fun changeFragment(fragment: Fragment, tag: String, newsID: String) {
            listener.changeFragment(fragment, tag,true, newsID)
        }
    }) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_bulletin, this)
        initView()
        initItemView()
        presenter.getPageRevealableNewsByMultipleCondition(newsCategoryList) //拿資料

        // The listener is set through MainSwipeRefreshLayout itself, not this view, and each
        // refresh repeats the same category request.
        MainSwipeRefreshLayout.setCustomRefreshListener(object : MainSwipeRefreshLayout.CustomRefreshListener { //更新事件觸發
            override fun onCustomRefresh() {
                presenter.getPageRevealableNewsByMultipleCondition(newsCategoryList)
            }
        })
    }

    //初始化View
    fun initView(){
        vPersonalMessage = findViewById(R.id.vPersonalMessage)
        vBulletin = findViewById(R.id.vBulletin)

        // Marks the bulletin tab as the current one so its selected state shows on open.
        vBulletin.isSelected = true //前往公告
        rlNoData = findViewById(R.id.rlNoData)
        rvBulletin = findViewById(R.id.rvBulletin) //公告內容

        vBulletin.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                listener.onChangeView("bulletin") //公告
            }
        }))

        vPersonalMessage.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {//前往站內信
            override fun mainEvent(view: View) {
                listener.onChangeView("personalMessage") //站內信
            }
        }))
    }

    private fun initItemView(){
        // Stays hidden until updateBulletinList receives a non-empty list.
        rvBulletin.visibility = View.GONE
        rvBulletin.setHasFixedSize(true)
        rvBulletin.layoutManager = LinearLayoutManager(context)
        rvBulletin.adapter = bulletinInfoAdapter
    }

    fun updateBulletinList(data: List<BulletinResp.BulletinDataList>?) {
        if (data.isNullOrEmpty()) {
            rlNoData.visibility = View.VISIBLE
            rvBulletin.visibility = View.GONE
        } else {
            rlNoData.visibility = View.GONE
            rvBulletin.visibility = View.VISIBLE

            // The adapter is given a fresh copy, not the caller's list.
            val list = ArrayList<BulletinResp.BulletinDataList>()
            list.addAll(data)
            bulletinInfoAdapter.updateList(list)

            // Example: newsIDs A, B, C with bulletinID B expand position 1 and return early; with
            // no match, position 0 is expanded.
            if (bulletinID.isNotEmpty()) {
                for (i in list.indices) {
                    if (bulletinID == list[i].newsID) {
                        expandMessage(i)
                        return
                    }
                }
            }
            expandMessage(0)
        }
    }

    private fun expandMessage(position: Int) {
        // Posted so the lookup runs after the list lays out the new rows; if the row has no view
        // holder yet, nothing expands.
        rvBulletin.post {
            val viewHolder = rvBulletin.findViewHolderForAdapterPosition(position)
            viewHolder?.let {
                bulletinInfoAdapter.expandControl(position, viewHolder)
            }
        }
    }
}
