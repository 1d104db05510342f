/*
 * Runs a text search over live rooms and shows the matches in a two-column grid. A search sends a
 * FirstSL request (CstSL on reconnect) through Repo and stores the FirstMResp in SmCache under key
 * -1. On the UI thread it then reads that cached entry back to fill the result label and
 * BeautyAdapter. preSearchText keeps the last committed query, so empty input, data changes and
 * the end of maintenance can restore and re-run it. The hosting context is cast to Activity and
 * LiveActivity and also serves as the ViewContract for back and room navigation.
 */
package net.ku.sm.activity.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.beauty.BeautyAdapter
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CstSL
import net.ku.sm.service.req.FirstSL
import net.ku.sm.service.resp.FirstMResp
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.closeCopyPasteMenu
import net.ku.sm.util.extensions.textOfHtml
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.openSoftKeyboard

class LiveSearchView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ViewDataChange, TouchBgContract {
    private val vNavigationBar: View by R.id.v_navigation_bar.findView()

    private val imgArrowBg: AppCompatImageView by R.id.imgArrowBg.findView()

    private val imgArrow: AppCompatImageView by R.id.imgArrow.findView()

    private val edtSearch: AppCompatEditText by R.id.edtSearch.findView()

    private val imgSearch: AppCompatImageView by R.id.imgSearch.findView()

    private val tvSearchContent: TextView by R.id.sm_tv_search_content.findView()

    private val tvSearchResult: AppCompatTextView by R.id.sm_tv_search_result.findView()

    private val rvSearch: RecyclerView by R.id.sm_rv_search.findView()

    private val beautyAdapter = BeautyAdapter()
    /**
     * Three percent of the screen width in pixels, used for both spacing values of the item
     * decoration; a 1080 px wide screen gives 32.
     */
    private val widthByPercent3 by lazy {
        (context.resources.displayMetrics.widthPixels * (3f / 100)).toInt()
    }
    /**
     * Last query written by setSearchText with reconnect false, and restored into the field
     * whenever input is empty or data changes.
     */
    private var preSearchText = ""
    private var viewListener: ViewContract? = null

    init {
        viewListener = context as? ViewContract

        LayoutInflater.from(context).inflate(R.layout.sm_layout_live_search, this)
        initView()
    }

    /**
     * Setting a tag runs a search with its text; a null tag gives empty text, which actionSearch
     * treats as empty input, so it restores preSearchText and sends nothing.
     */
    override fun setTag(tag: Any?) {
        edtSearch.setText(tag?.toString() ?: "")
        actionSearch()
        super.setTag(tag)
    }

    /**
     * Only a non-reconnect call commits the text, which keeps the query typed before a reconnect.
     * If nothing is cached under -1, the labels and grid stay unchanged; otherwise the count is
     * formatted from the cached list size, for example 5 rooms.
     */
    private fun setSearchText(text: String, reconnect: Boolean) {
        if (!reconnect) {
            preSearchText = text
            edtSearch.setText(text)
        }
        val firstMResp = SmCache.liveData(-1) ?: return

        tvSearchContent.text = text
        context.getString(R.string.sm_live_search_count).let {
            tvSearchResult.textOfHtml(String.format(it, firstMResp.data.size))
        }
        beautyAdapter.update(firstMResp.data)
    }

    private fun initView() {
        imgArrowBg.addTouchAlphaEffect(imgArrow)
        imgArrowBg.setOnClickListener {
            viewListener?.onBack()
        }

        imgSearch.addTouchAlphaEffect(imgSearch)
        imgSearch.setOnClickListener {
            actionSearch()
        }

        edtSearch.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) hideSoftKeyboard(v)
            else openSoftKeyboard(v)
        }
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                actionSearch()
                true
            } else {
                false
            }
        }

        edtSearch.closeCopyPasteMenu()

        // Beauty Adapter
        rvSearch.layoutManager = object : GridLayoutManager(context, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvSearch.adapter = beautyAdapter
        rvSearch.addItemDecoration(BeautyItemDecoration(widthByPercent3, widthByPercent3))

        beautyAdapter.setOnItemClickListener(object : BeautyAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, dataList: List<WsData.RoomDataItem>) {
                // Clicks are ignored unless this view is the activity's current view.
                if ((context as LiveActivity).currentView !is LiveSearchView) return

                // A missing liveId is sent as 0, and the last argument is true only when schT.main
                // is present.
                viewListener?.changeToViewByLiveId(
                    dataList[position].liveId ?: 0,
                    dataList[position].preview,
                    dataList[position].liveName,
                    dataList[position].schT?.main != null
                )
            }
        })

        // Text already in the field at this point is shown from the cache without sending a
        // request.
        edtSearch.text?.takeIf { it.isNotEmpty() }?.let {
            setSearchText(it.toString(), false)
        }
    }

    /**
     * reset defaults to the opposite of reconnect, so a plain search clears old results while a
     * reconnect keeps them on screen.
     */
    private fun actionSearch(
        reconnect: Boolean = false,
        isDataChange: Boolean = false,
        reset: Boolean = !reconnect,
        keepL: Int = 1
    ) {
        edtSearch.clearFocus()
        val text = edtSearch.text ?: return

        // A normal search on an empty field restores the previous query and stops. A data change
        // also restores the previous query, then continues so that query is sent again.
        if (!reconnect && (text.isEmpty() || isDataChange)) {
            edtSearch.setText(preSearchText)
            if (!isDataChange) return
        }

        // Without reset, as on reconnect or maintainOver, the request reuses preSearchText and
        // ignores what is typed now.
        var searchText = preSearchText
        if (reset) {
            searchText = edtSearch.text.toString()

            tvSearchContent.visibility = View.GONE
            tvSearchResult.visibility = View.GONE
            beautyAdapter.update(emptyList())
        }

        // The reconnect request carries keepL; a normal search sends only the text.
        val sl = if (reconnect) CstSL(searchText, keepL) else FirstSL(searchText)
        val rs = Repo.rs(sl)
        // keepL 2 sends the request without waiting for a response
        if (keepL != 2) {
            rs.sendPRs(
                rs.action,
                Callback.create(
                    FirstMResp::class.java,
                    this,
                    { resp: FirstMResp? ->
                        resp?.let { SmCache.put(FirstMResp::class.java, -1, it) }
                        val activity = context as Activity
                        activity.runOnUiThread {
                            setSearchText(searchText, reconnect)
                            tvSearchContent.visibility = View.VISIBLE
                            tvSearchResult.visibility = View.VISIBLE
                        }
                    },
                    timeout = rs.timeout,
                    timeoutCb = rs.timeoutCb,
                    sendFailCb = rs.sendFailCb
                )
            )
        } else {
            rs.sendNoCallBack()
        }
    }

    override fun clickOnBackground(x: Float, y: Float) {
        // Only taps below the bottom edge of the navigation bar drop focus and close the keyboard.
        if (y > vNavigationBar.getViewPosInWindow().bottom) {
            edtSearch.clearFocus()
            hideSoftKeyboard(this)
        }
    }

    override fun touchDownOnBackground(x: Float, y: Float) {}

    fun onPause() {
        edtSearch.clearFocus()
        hideSoftKeyboard(this)
    }

    override fun onDataChange() {
        actionSearch(isDataChange = true)
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // A reconnect from close-all uses keepL 1 and waits for results; any other reconnect uses
        // keepL 2 and sends without a callback.
        actionSearch(reconnect = true, keepL = if (fromCloseAll) 1 else 2)
    }

    /**
     * Clears the shown results but keeps preSearchText, so maintainOver can search again.
     */
    override fun maintain() {
        edtSearch.clearFocus()

        tvSearchContent.visibility = View.GONE
        tvSearchResult.visibility = View.GONE
        beautyAdapter.update(emptyList())
    }

    override fun maintainOver() {
        edtSearch.clearFocus()
        edtSearch.setText(preSearchText)
        // The field now holds preSearchText, so the search resends the old query without clearing
        // the results. If preSearchText is empty, the empty-input check returns and nothing is
        // sent.
        actionSearch(reset = false)
    }
}
