package net.ku.ku.module.common.util.exts

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment

import kotlin.properties.ReadOnlyProperty

/**
 * Builds a new loader on each call, but the cache lives in the parent tag, so repeat calls still
 * reuse it.
 */
fun <T : View> Int.findView(parent: View): T? {
    return ViewFindViewLoader(this).findView(parent, null)
}

fun <T : View> Int.findViewA(activity: Activity): T? {
    return ActivityFindViewLoader(this).findView(activity, null)
}

fun <T : View> Int.findViewF(fragment: Fragment): T? {
    return FragmentFindViewLoader(this).findView(fragment, null)
}

/**
 * Delegate form, for use as "by id.findView()" on a View receiver (the view type given as type
 * argument or by the property's type).
 */
fun <T : View> Int.findView(): ReadOnlyProperty<View, T> {
    return findView(id = this)
}

fun <T : View> Int.findViewA(): ReadOnlyProperty<Activity, T> {
    return findViewA(id = this)
}

fun <T : View> Int.findViewF(): ReadOnlyProperty<Fragment, T?> {
    return findViewF(id = this)
}
