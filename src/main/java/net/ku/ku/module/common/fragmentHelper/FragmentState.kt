/*
 * Describes how to recreate one fragment: its class, tag, argument Bundle, target container id and
 * four transition values. It can travel through a Parcel and be rebuilt with newFragment. The
 * live-fragment constructor keeps a weak reference to the instance, while the class-only and
 * Parcel constructors start with an empty one.
 */
package net.ku.ku.module.common.fragmentHelper

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

class FragmentState : Parcelable {
    val clz: Class<out Fragment>
    val clzName: String?
    val tag: String?
    val args: Bundle?

    var wrFragment: WeakReference<Fragment?>

    /**
     * target container view id
     */
    val mContainerViewId: Int

    /**
     * Transition values stay -1 unless callers set them, and all four are carried through the
     * Parcel.
     */
    var enter: Int = -1
    var exit: Int = -1

    var popEnter: Int = -1
    var popExit: Int = -1

    /**
     * Builds a fresh instance by reflection, so the class needs a public no-argument constructor;
     * it never returns the instance held in wrFragment.
     */
    fun newFragment(): Fragment {
        val f = clz.newInstance()
        f.arguments = args
        return f
    }

    constructor(
        fragment: Fragment,
        containerViewId: Int,
        fragmentTag: String?
    ) {
        wrFragment = WeakReference(fragment)
        clz = fragment::class.java
        clzName = fragment::class.java.simpleName
        // A null or empty tag falls back to the simple class name, so a HomeFragment given tag ""
        // gets tag "HomeFragment".
        tag =
            if (fragmentTag != null && fragmentTag.isNotEmpty()) fragmentTag else clzName
        args = fragment.arguments
        mContainerViewId = containerViewId
    }

    constructor(
        c: Class<out Fragment>,
        containerViewId: Int,
        fragmentTag: String?,
        fragmentArgs: Bundle?
    ) {
        wrFragment = WeakReference(null)
        clz = c
        clzName = c.simpleName
        tag =
            if (fragmentTag != null && fragmentTag.isNotEmpty()) fragmentTag else clzName
        args = fragmentArgs
        mContainerViewId = containerViewId
    }

    constructor(parcel: Parcel) {
        // Fields are read in exactly the order writeToParcel writes them, so both must change
        // together; the class object goes through Java serialization.
        clz = parcel.readSerializable() as Class<out Fragment>
        clzName = parcel.readString()
        tag = parcel.readString()
        args = parcel.readBundle()
        wrFragment = WeakReference(null)
        mContainerViewId = parcel.readInt()

        enter = parcel.readInt()
        exit = parcel.readInt()
        popEnter = parcel.readInt()
        popExit = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(clz)
        parcel.writeString(clzName)
        parcel.writeString(tag)
        parcel.writeBundle(args)
        parcel.writeInt(mContainerViewId)
        parcel.writeInt(enter)
        parcel.writeInt(exit)
        parcel.writeInt(popEnter)
        parcel.writeInt(popExit)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "$tag:$clzName"
    }

    companion object CREATOR : Parcelable.Creator<FragmentState> {
        override fun createFromParcel(parcel: Parcel): FragmentState {
            return FragmentState(parcel)
        }

        override fun newArray(size: Int): Array<FragmentState?> {
            return arrayOfNulls(size)
        }
    }
}
