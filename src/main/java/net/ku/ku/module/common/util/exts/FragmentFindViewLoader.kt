/*
 * Finds a view by id inside a fragment's root view, passing the work to ViewFindViewLoader and its
 * tag cache. Both the delegate getter and findView return null while the fragment has no view.
 */
package net.ku.ku.module.common.util.exts

import android.view.View

import androidx.fragment.app.Fragment

import kotlin.reflect.KProperty

class FragmentFindViewLoader(val id: Int) {
    private val loader = ViewFindViewLoader(id)

    operator fun <T : View> getValue(fragment: Fragment, property: KProperty<*>): T? {
        val view = fragment.view
        return if (view != null) {
            loader.findView(view, property)
        } else {
            null
        }
    }

    fun <T : View> findView(fragment: Fragment, property: KProperty<*>?): T? {
        val view = fragment.view
        return if (view != null) {
            return loader.findView(view, property)
        } else {
            null
        }
    }
}
