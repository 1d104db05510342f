/*
 * Base dialog fragment for deposit flows that picks where the host `MainActivityKt` navigates once
 * the dialog is dismissed. Callers put a `DismissType` and an optional deposit number into the
 * arguments under `DISMISS_TYPE` and `REFRESH_DEPOSIT_NO`. `onCreate` reads both. `onDismiss` then
 * posts a `KU_ACTION_NOW_VERSION` message to `KURs` and acts on the type. `DismissType` parcels
 * itself by name so it can travel in the bundle, and most other lifecycle overrides only call
 * super.
 */
package net.ku.ku.base

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import net.ku.ku.LocateProvider
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.module.common.appstate.IFragmentPresenterDelegate
import net.ku.ku.service.newrs.KURs
import net.ku.ku.value.Constant

/**
 * Writers must use these constants rather than retyping the key strings, because
 * `REFRESH_DEPOSIT_NO`'s value differs from its name.
 */
const val DISMISS_TYPE = "DISMISS_TYPE"
const val REFRESH_DEPOSIT_NO = "REFRESH_DEPOSIT_TYPE"

abstract class BaseDepositDialogFragment : DialogFragment(),
    IFragmentPresenterDelegate {
    /**
     * Defaults to `NoThing`, so a dialog built without arguments dismisses with no navigation.
     */
    private var dismissType: DismissType = DismissType.NoThing
    /**
     * Null means no number was passed, which is kept distinct from an explicit 0.
     */
    private var refreshDepositNo: Int? = null

    /**
     * Parcelled as its constant name; renaming a constant makes `valueOf` throw
     * `IllegalArgumentException` when an older bundle is read back.
     */
    enum class DismissType : Parcelable {
        NoThing,
        PopFragment,
        GoDepositList,
        RefreshDepositDetail,
        GoRecordList;

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        /**
         * Parcelable requires a static `CREATOR`; `createFromParcel` uses `!!`, so a parcel
         * holding a null string throws `NullPointerException`.
         */
        companion object CREATOR : Parcelable.Creator<DismissType> {
            override fun createFromParcel(parcel: Parcel) =
                valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<DismissType?>(size)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Gives the bundle a class loader that can find `DismissType`, which `getParcelable`
            // needs to rebuild the custom Parcelable.
            it.classLoader = DismissType::class.java.classLoader

            dismissType = it.getParcelable(DISMISS_TYPE) ?: DismissType.NoThing

            // `getInt` alone would return 0 for a missing key, so `containsKey` decides between a
            // real number and null.
            refreshDepositNo = if (it.containsKey(REFRESH_DEPOSIT_NO))
                it.getInt(REFRESH_DEPOSIT_NO)
            else
                null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Yields false when the host is not a `MainActivityKt`; the `let` below then does nothing
        // as well.
        val activityIsFinishingOrDestroyed = (activity as? MainActivityKt)?.let {
            Constant.LOGGER.warn("activity isFinishing: {}, isDestroyed: {}", it.isFinishing, it.isDestroyed)
            it.isFinishing || it.isDestroyed
        } ?: false

        // Skips the service message and all navigation while the activity is finishing or
        // destroyed, so no fragment change is started on an activity that is going away.
        if (!activityIsFinishingOrDestroyed) (activity as? MainActivityKt)?.let {
            // KU_ACTION_NOW_VERSION is sent to the service on every dismiss that reaches this point,
            // whatever the dismiss type.
            KURs.getInstance(it.applicationContext)
                .sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_NOW_VERSION))

            // The `when` covers all five constants; adding a constant means adding a branch here.
            when (dismissType) {
                DismissType.PopFragment -> it.popFragmentWithList()

                DismissType.GoDepositList ->
                    it.changeFragment("KU_INDEX_DEPOSIT", true)

                // With a null `refreshDepositNo` this branch does nothing beyond the service
                // message already sent.
                DismissType.RefreshDepositDetail ->
                    refreshDepositNo?.let { number ->
                        LocateProvider.depositDelegate.refreshDepositDetailFragment(
                            it.currentFragment,
                            number
                        )
                    }
                DismissType.GoRecordList ->
                    it.changeFragment("KU_INDEX_RECORD", false)

                DismissType.NoThing -> {
                }
            }
        }

        // `super.onDismiss` runs last on every path, including when the activity is finishing.
        super.onDismiss(dialog)
    }
}
