package net.ku.ku.module.common.util.exts

import android.app.Activity
import android.view.View

import kotlin.reflect.KProperty

class ActivityFindViewLoader(val id: Int) {
    private val loader = ViewFindViewLoader(id)

    /**
     * Throws when the id is not in the activity's content, so read it only after setContentView.
     */
    operator fun <T : View> getValue(activity: Activity, property: KProperty<*>): T {
        return findView(activity, property)!!
    }

    fun <T : View> findView(activity: Activity, property: KProperty<*>?): T? {
        // The lookup is cached as a tag on the window's decor view.
        return loader.findView(activity.window.decorView, property)
    }
}
