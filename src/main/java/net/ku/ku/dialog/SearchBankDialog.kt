/*
 * Full-screen dialog for picking a bank from a searchable list. Construction inflates the layout,
 * binds the views and wires a RecyclerView adapter; its item click hides the keyboard, passes the
 * bank to the listener and dismisses. Typed queries go to the adapter's filter in lowercase, and
 * callers supply data through updateBankList. A global-layout listener on the root measures the
 * keyboard and sizes a filler view to match, and dismiss unregisters that listener.
 */
package net.ku.ku.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.withdrawals.adapter.BankNameAdapterV2
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.util.android.KeyboardShowListener

@SuppressLint("InflateParams")
class SearchBankDialog(
    context: Context,
    internal val listener: OnDialogListener
) : Dialog(context, R.style.customDialogStyle), SearchView.OnQueryTextListener, ViewTreeObserver.OnGlobalLayoutListener {
    interface OnDialogListener {
        fun selectBankName(item: BankCodeInfoListResp)
    }

    /**
     * Installed as the search field's focus-change listener.
     */
    private val keyboardShowListener = KeyboardShowListener()

    /**
     * Inflated once in init; every view is looked up inside it rather than through the dialog.
     */
    private val contentView : View
    private lateinit var rootView: NestedScrollView
    private lateinit var vMarginBottom: View
    private lateinit var vFilling: View
    internal lateinit var tvNoDataTip: TextView
    private lateinit var rlBankList: RecyclerView
    internal lateinit var searchTools: SearchView
    private lateinit var rlTitleBar: ConstraintLayout
    private lateinit var tvTitleName: TextView
    private lateinit var rlBack: RelativeLayout
    private var bankNameAdapter: BankNameAdapterV2? = null

    init {
        contentView = View.inflate(context, R.layout.fragment_search_bank, null)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(contentView, layoutParams)
        initView()
        initData(context)
    }

    private fun initView() {
        rootView = contentView.findViewById(R.id.rootView)
        // Registered here and removed in dismiss, so onGlobalLayout runs on each layout pass while
        // the dialog is attached.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        vMarginBottom = contentView.findViewById(R.id.vMarginBottom)
        vFilling = contentView.findViewById(R.id.vFilling)
        tvNoDataTip = contentView.findViewById(R.id.tvNoDataTip)
        rlBankList = contentView.findViewById(R.id.rlBankList)
        searchTools = contentView.findViewById(R.id.searchTools)
        rlTitleBar = contentView.findViewById(R.id.rlTitleBar)
        tvTitleName = rlTitleBar.findViewById(R.id.tvTitleName)
        rlBack = rlTitleBar.findViewById(R.id.rlBack)
    }

    private fun initData(context: Context) {
        tvTitleName.text = AppApplication.applicationContext.getString(R.string.withdrawals_search_bank_title)
        rlBack.setOnClickListener {
            KeyboardShowListener.hideSoftKeyboard(context, searchTools)
            dismiss()
        }
        rlBankList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // The bank is handed to the listener before dismiss runs, and the keyboard is hidden
            // first.
            bankNameAdapter = BankNameAdapterV2(object : BankNameAdapterV2.OnItemClickListener {
                override fun onItemClick(item: BankCodeInfoListResp) {
                    KeyboardShowListener.hideSoftKeyboard(context, searchTools)
                    listener.selectBankName(item)
                    dismiss()
                }

                // The adapter reports whether the filtered results are empty, and this toggles the
                // no-data tip.
                override fun showTipOfNoData(isShow: Boolean) {
                    if (isShow) tvNoDataTip.visibility = View.VISIBLE else tvNoDataTip.visibility = View.GONE
                }
            })
            adapter = bankNameAdapter
        }
        // No data exists yet, so the default empty list leaves the no-data tip visible until a
        // caller passes banks.
        updateBankList()

        searchTools.apply {
            // Keeps the search field expanded instead of collapsed to an icon.
            setIconifiedByDefault(false)
            setOnQueryTextListener(this@SearchBankDialog)
            onFocusChangeListener = keyboardShowListener
        }
        setCanceledOnTouchOutside(false)
    }

    /**
     * Replaces the adapter's data. A list with size > 0 hides the tip, and an empty list leaves it
     * visible. The query is then reset to empty without submitting.
     */
    fun updateBankList(list: List<BankCodeInfoListResp> = ArrayList()) {
        tvNoDataTip.visibility = View.VISIBLE
        if (list.size > 0) {
            tvNoDataTip.visibility = View.GONE
        }
        bankNameAdapter?.updateData(list)
        searchTools.setQuery("", false)
    }

    private fun compareFirstLetters(item1: BankCodeInfoListResp, item2: BankCodeInfoListResp): Int {
        val firstLetter1 = item1.bankCodeName.substring(0, 1)
        val firstLetter2 = item2.bankCodeName.substring(0, 1)
        return firstLetter1.compareTo(firstLetter2)
    }

    override fun onQueryTextSubmit(query: String?): Boolean = false

    /**
     * Lowercases with the default locale before filtering; returning false leaves SearchView's
     * default handling in place.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        bankNameAdapter?.filter?.filter(newText?.lowercase(Locale.getDefault()))
        return false
    }

    /**
     * Every path that closes the dialog through dismiss also unregisters the layout listener.
     */
    override fun dismiss() {
        super.dismiss()
        removeSearchDialogViewTree()
    }

    /**
     * The rect receives the area the keyboard leaves visible, and the decor view's height minus
     * that area gives the keyboard height.
     */
    override fun onGlobalLayout() {
        val rect = Rect()
        window?.let {
            it.decorView?.getWindowVisibleDisplayFrame(rect)
        }
        window?.let {
            val screenHeight = it.decorView?.height
            screenHeight?.let { sh ->
                val keyboardHeight = sh - rect.height()
                // Gaps over 15% of the height count as a keyboard, which filters out status and
                // navigation bars. For example, with sh = 2000 and a visible height of 1200,
                // keyboardHeight = 800, which exceeds 300, so the filler becomes 800 px.
                if (keyboardHeight > sh * 0.15) {
                    // The filler takes the keyboard's height, so it occupies the space the
                    // keyboard covers.
                    vFilling.layoutParams.height = keyboardHeight
                    vFilling.visibility = View.VISIBLE
                }
                else {
                    vFilling.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Public, so callers can also detach the layout listener. The older method name covers API
     * levels below Jelly Bean.
     */
    fun removeSearchDialogViewTree() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else {
            rootView.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
    }
}
