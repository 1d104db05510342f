/*
 * Shows the maintenance notice. The factory stores one '@'-separated string in the arguments;
 * onCreate splits it into fields and keeps them only if there are exactly three. Field 1, minus
 * its first five characters and ending in ' WITA', fills the time label. Tapping the service row,
 * when field 0 is not empty, hides this fragment and adds a customer fragment built from the three
 * fields to the same container.
 */
package net.ku.ku.activity.maintain

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import net.ku.ku.R
import net.ku.ku.base.BaseFragment
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

class MaintainFragmentKt : BaseFragment(), View.OnClickListener {
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates()
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    private var fm: FragmentManager? = null
    private var tvMaintainTime: TextView? = null
    private var tvService: AppCompatTextView? = null
    /**
     * Three empty fields until onCreate finds a valid string.
     */
    private var msg = arrayOf("", "", "")

    companion object {
        @JvmStatic
        fun newInstance(time: String?): MaintainFragmentKt {
            val fragment = MaintainFragmentKt()
            val args = Bundle()
            args.putString(Key.MaintainTime.toString(), time)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val maintain = it.getString(Key.MaintainTime.toString())
            // Trailing empty pieces are dropped, so 'a@b@' gives two parts and is rejected; a null
            // string gives no parts.
            val parts = maintain?.split("@")?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf()
            if (parts.size == 3)
                msg = parts
        }
    }

    /**
     * Index must be 0 to 2.
     */
    private fun getMsgData(index: Int): String {
        return if (msg.size == 3)
            msg[index]
        else
            ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootview = inflater.inflate(R.layout.fragment_maintain, container, false)

        tvMaintainTime = rootview.findViewById(R.id.tvMaintainTime)
        tvService = rootview.findViewById(R.id.tvService)

        rootview.findViewById<View>(R.id.llService).setOnClickListener(this)

        return rootview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first five characters are cut, so a field of 'Time:10:00' shows as '10:00 WITA'.
        tvMaintainTime?.text =
            getMsgData(1).substring(5)

        tvMaintainTime?.text?.let {
            // The suffix is added only when missing, so a value already ending in ' WITA' isn't
            // doubled.
            if (!it.endsWith(" WITA"))
                tvMaintainTime?.text = "$it WITA"
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the manager this fragment was added with, so the customer fragment goes into the
        // same container.
        this.fm = this.fragmentManager
    }

    override fun onClick(v: View) {
        if (v.id == R.id.llService) {
            // With no first field the tap does nothing.
            if (getMsgData(0).isEmpty())
                return

            try {
                // Hiding instead of replacing keeps this fragment's views for when the entry is
                // popped; the activity's onBackPressed and onRestart check that single entry.
                fm?.beginTransaction()?.hide(this@MaintainFragmentKt)?.add(
                    R.id.flMaintain,
                    CustomerFragmentKt.newInstance(msg)
                )?.addToBackStack(null)?.commit()
            } catch (e: IllegalStateException) {
                Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e)

                // This retry adds no back-stack entry, so the activity's entry count stays where
                // it was.
                fm?.beginTransaction()?.hide(this@MaintainFragmentKt)?.add(
                    R.id.flMaintain,
                    CustomerFragmentKt.newInstance(msg)
                )?.commitAllowingStateLoss()
            }
        }
    }
}
