package net.ku.ku.module.common.util.exts

import android.view.View

import java.lang.ref.WeakReference

import kotlin.reflect.KProperty

import net.ku.ku.module.common.ComAAR

class ViewFindViewLoader(val id: Int) {
    operator fun <T : View> getValue(parent: View, property: KProperty<*>): T {
        // Throws when the id is not found under parent.
        return findView(parent, property)!!
    }

    fun <T : View> findView(parent: View, property: KProperty<*>?): T? {
        //這里有很多注意點
//        當view的父親還在的話，會有ref，如果view被inflate後，沒有放到層級結構裡面
//        或者是從層級結構移除，那麼，這個view就會失去ref

//        All views are added to a tree. The parent property is the child view's
//        parent in this tree (if you haven't called removeViewAt() on the child's parent).
//        If you access a child view by its id the parent will be non-null.

        var viewRef = parent.getTag(id) as? WeakReference<View>
        var v = viewRef?.get()
        // A cached view with no parent was detached, so the cache is treated as stale.
        if (v != null && v.parent == null) {
            ComAAR.logger.debug("re findView")

            //移除cache，然後重新找
            parent.setTag(id, null)
            // The tag is cleared and not refilled, so the next call takes the first-find branch
            // and caches again.
            v = parent.findViewById<T>(id)
        } else if (v?.parent != null) {
            ComAAR.logger.debug("findView use cache")
        } else  {
            ComAAR.logger.debug("first findView")

            // A cleared weak reference or a missing tag also ends here; a missing id caches a null
            // reference.
            v = parent.findViewById<T>(id)
            viewRef = WeakReference(v)
            parent.setTag(id, viewRef)
        }

        // The unchecked cast yields null when the found view is not T.
        return v as? T
    }
}
