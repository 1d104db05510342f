package net.ku.ku.module.common.util.exts

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment

import kotlin.properties.ReadOnlyProperty

/**
 * Delegate forms taking the id as argument: "val v: T by findView(R.id.x)" in a View,
 * findViewA(R.id.x) in an Activity (both throw when the id is missing), findViewF(R.id.x) in a
 * Fragment (null while it has no view). The lookups are cached like the loaders' own.
 */
fun <T : View> findView(id: Int): ReadOnlyProperty<View, T> {
    val loader = ViewFindViewLoader(id)
    return ReadOnlyProperty { parent, property -> loader.getValue(parent, property) }
}

fun <T : View> findViewA(id: Int): ReadOnlyProperty<Activity, T> {
    val loader = ActivityFindViewLoader(id)
    return ReadOnlyProperty { activity, property -> loader.getValue(activity, property) }
}

fun <T : View> findViewF(id: Int): ReadOnlyProperty<Fragment, T?> {
    val loader = FragmentFindViewLoader(id)
    return ReadOnlyProperty { fragment, property -> loader.getValue(fragment, property) }
}

/**
 * Looks the child up on first read and keeps it; throws if this view has no such child then.
 */
fun <T : View> View.bindView(id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }
