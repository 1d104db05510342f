/*
 * Shows a screen with a stored ID in colour and a button that asks the host `MainActivityKt` to
 * switch to the fragment keyed "KU_INDEX_SERVICE". `newInstance` puts a title resource id into the
 * argument bundle. `onCreate` reads it back, and each `onResume` pushes it to the action bar when
 * it is positive. Views are bound through `findViewF` delegates, so `initView` runs from
 * `onActivityCreated`, after `onCreateView` has inflated the layout.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseFragment
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.util.exts.findViewF
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

/**
 * Bundle key shared by `newInstance` (writer) and `onCreate` (reader); if only one side changes,
 * `getInt` returns 0 for the missing key and no title is shown.
 */
private const val ARG_PARAM1 = "ARG_PARAM1"

class WithdrawalsToServiceIdFragment : BaseFragment() {
    /**
     * Both views are nullable and every use goes through `?.`, so a view missing from the layout
     * skips its setup instead of throwing.
     */
    private val btnSubmit: AppCompatButton? by R.id.btnSubmit.findViewF()
    private val tvWhatsApp: TextView? by R.id.tvWhatsApp.findViewF()
    /**
     * Built when the fragment is constructed and handed out unchanged by
     * `getFragmentPresenterDelegates` for the `IFragmentPresenterDelegate` contract.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates()
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Stays null when there are no arguments; a bundle without the key yields 0, which `onResume`
     * ignores because it needs a value above 0.
     */
    private var title: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getInt(ARG_PARAM1)
        }
    }

    /**
     * Runs for each child fragment attached here; a child that does not implement
     * `LocateProvider.OnFragmentInteractionListener` throws, so only such children can be hosted.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is LocateProvider.OnFragmentInteractionListener) {
            mListener = childFragment as OnFragmentInteractionListener
        } else {
            throw RuntimeException("$childFragment must implement OnFragmentInteractionListener")
        }
    }

    /**
     * `attachToRoot` is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_withdrawals_to_service_id, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        tvWhatsApp?.apply {
            val stringBuilder = SpannableStringBuilder()
            // Wraps the whole text, from 0 to length, in one colour span;
            // `SPAN_EXCLUSIVE_EXCLUSIVE` keeps text later inserted at either edge uncoloured.
            fun getAppIdSpan(text: String) = SpannableString(text).apply {
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_2782d7
                        )
                    ), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // The label stays plain; only the ID appended next carries the colour span.
            stringBuilder.append("ID：")

            // The ID is read from shared preferences under the string form of `Key.WhatsAppID`.
            stringBuilder.append(
                getAppIdSpan(
                    MxSharedPreferences.getSpString(
                        AppApplication.applicationContext,
                        Key.WhatsAppID.toString()
                    )
                )
            )

            text = stringBuilder
        }

        // The `as?` cast makes the click do nothing when the host is not a `MainActivityKt`.
        btnSubmit?.setOnClickListener {
            (activity as? MainActivityKt)?.changeFragment("KU_INDEX_SERVICE")
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats on every resume, so coming back from another screen restores this title; 0, a
        // negative id or a null `baseListener` after detach skips the update.
        title?.let {
            if (it > 0) baseListener?.updateActionBar(it)
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun replaceFragment(fragment: BaseFragment)
    }

    companion object {
        @JvmStatic
        fun newInstance(title: Int) =
            WithdrawalsToServiceIdFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, title)
                }
            }
    }
}
