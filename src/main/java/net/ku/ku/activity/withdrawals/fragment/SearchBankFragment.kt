/*
 * Shows the cached open withdrawal bank list in a RecyclerView and narrows it as the user types in
 * the SearchView. initView finds the views, creates the adapter, loads the list from KuCache and
 * only then registers the query and focus listeners. Each query change is lowercased and handed to
 * the adapter's filter, and the adapter toggles the no-data tip through its callback. Tapping an
 * item hides the keyboard, reports the item, and pops the fragment, while onDetach reports back on
 * every detach.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.adapter.BankNameAdapterV2
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.android.KeyboardShowListener

/**
 * Lets the user pick a bank from the cached open withdrawal bank list, filtering it by the
 * SearchView query. The chosen item and the back event are reported through the listeners given
 * to newInstance.
 */
class SearchBankFragment : BaseFragment(), SearchView.OnQueryTextListener {
    /**
     * Receives the bank item tapped in the list; the adapter callback passes it a non-null item.
     */
    interface OnDialogListener {
        fun selectBankName(item: BankCodeInfoListResp?)
    }

    /**
     * Called from onDetach, so it fires whenever the fragment detaches, including right after a
     * selection.
     */
    interface OnBackFragmentListener {
        fun back()
    }

    private lateinit var tvNoDataTip: TextView
    private lateinit var rlBankList: RecyclerView
    private lateinit var llSearchBankTopBar: LinearLayout
    private lateinit var searchTools: SearchView
    /**
     * Installed as the SearchView's focus-change listener at the end of initView.
     */
    private val keyboardShowListener = KeyboardShowListener()
    private var bankListener: OnDialogListener? = null
    private var backListener: OnBackFragmentListener? = null

    private lateinit var rootView: NestedScrollView

    /**
     * Nullable and created in initView, so the safe calls on it do nothing before the view exists.
     */
    private var bankNameAdapter: BankNameAdapterV2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflated with attachToRoot false, since the fragment's container attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_bank, container, false)
        initView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.withdrawals_search_bank_title)
    }

    private fun initView(root: View) {
        rootView = root.findViewById(R.id.rootView)
        llSearchBankTopBar = root.findViewById(R.id.llSearchBankTopBar)
        tvNoDataTip = root.findViewById(R.id.tvNoDataTip)
        rlBankList = root.findViewById(R.id.rlBankList)
        searchTools = root.findViewById(R.id.searchTools)

        llSearchBankTopBar.visibility = View.GONE
        // Lets the RecyclerView skip re-measuring itself when adapter contents change.
        rlBankList.setHasFixedSize(true)
        rlBankList.layoutManager = LinearLayoutManager(context)

        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        rlBankList.addItemDecoration(itemDecoration)

        bankNameAdapter = BankNameAdapterV2(object : BankNameAdapterV2.OnItemClickListener {
            override fun onItemClick(item: BankCodeInfoListResp) {
                // Only acts while the fragment still has a context, so a tap arriving after detach
                // is ignored.
                context?.let { context ->
                    KeyboardShowListener.hideSoftKeyboard(context, searchTools)
                    bankListener?.selectBankName(item)
                    // The selection is reported before the fragment is popped, so the listener
                    // sees it first.
                    popFragmentWithList()
                }
            }

            // Set by the adapter; updateBankList sets the same view directly for the initial list.
            override fun showTipOfNoData(isShow: Boolean) {
                if (isShow) {
                    tvNoDataTip.visibility = View.VISIBLE
                } else {
                    tvNoDataTip.visibility = View.GONE
                }
            }

        })
        rlBankList.adapter = bankNameAdapter
        // Read once per view creation, so later changes to the cache appear only when the view is
        // rebuilt.
        val data = KuCache.getInstance().withdrawalBankCodeInfoOpenList
        updateBankList(data)

        searchTools.setIconifiedByDefault(false)
        searchTools.setOnQueryTextListener(this)
        searchTools.onFocusChangeListener = keyboardShowListener
    }

    /**
     * Example: an empty list leaves the tip visible and the adapter empty, and a list of three
     * banks hides the tip.
     */
    private fun updateBankList(list: List<BankCodeInfoListResp> = arrayListOf()) {
        tvNoDataTip.visibility = View.VISIBLE
        if (list.isNotEmpty()) {
            tvNoDataTip.visibility = View.GONE
        }
        bankNameAdapter?.updateData(list)
        // Runs before setOnQueryTextListener is registered during initView, so clearing the query
        // here does not reach onQueryTextChange.
        searchTools.setQuery("", false)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null query stays null through the safe call and is passed to the filter as null;
        // returning false leaves default handling to the SearchView.
        bankNameAdapter?.filter?.filter(newText?.lowercase())
        return false
    }

    /**
     * Submit adds nothing, because filtering already happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        backListener?.back()
    }

    /**
     * Built once when the fragment is constructed and returned to BaseFragment through the
     * override below.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates()
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    companion object {
        // The listeners are held by the fragment, so one recreated by the system without
        // newInstance has none and reports nothing.
        @JvmStatic
        fun newInstance(listener: OnDialogListener, listener2: OnBackFragmentListener): SearchBankFragment {
            val fragment = SearchBankFragment()
            fragment.bankListener = listener
            fragment.backListener = listener2
            // The arguments bundle stays empty; the listeners live only in the fields set above.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
