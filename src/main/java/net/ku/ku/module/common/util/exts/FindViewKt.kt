package net.ku.ku.module.common.util.exts

import android.view.View

/**
 * Delegate forms taking the id as argument: "val v: T by findView(R.id.x)" in a View,
 * findViewA(R.id.x) in an Activity, findViewF(R.id.x) in a Fragment.
 */
fun findView(id: Int): ViewFindViewLoader = ViewFindViewLoader(id)

fun findViewA(id: Int): ActivityFindViewLoader = ActivityFindViewLoader(id)

fun findViewF(id: Int): FragmentFindViewLoader = FragmentFindViewLoader(id)

/**
 * Looks the child up on first read and keeps it; throws if this view has no such child then.
 */
fun <T : View> View.bindView(id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }
