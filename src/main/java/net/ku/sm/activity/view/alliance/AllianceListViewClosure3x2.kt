/*
 * Click handler that saves the pending unselected map for the current sport, tells the listener,
 * and returns the view to its start state, but only if some non-title row is still selected.
 */
package net.ku.sm.activity.view.alliance

import android.view.View

import net.ku.ku.module.common.util.OnCustomClickListener

class AllianceListViewClosure3x2 internal constructor(private val allianceListView: AllianceListView) :
    OnCustomClickListener {
    override fun mainEvent(view: View) {
        var tempNeedChange = false
        // A shallow copy, so the saved cache entry is a different map object from the temp cache.
        val tempSelectMap = allianceListView.unSelectTempCache.toMutableMap()
        for (data in allianceListView.dataList) {
            if (data.isTitle) continue
            // A row counts as still selected when its name is missing from its sport type's entry,
            // or that entry is null.
            if (tempSelectMap[data.sport.type]?.contains(data.name) != true) {
                tempNeedChange = true
                break
            }
        }
        // If every non-title row is unselected, or there are none, the click does nothing.
        if (tempNeedChange) {
            allianceListView.unSelectCache[allianceListView.currentSport] = tempSelectMap
            allianceListView.mListener?.updateAllianceSelect(
                allianceListView.unSelectCache[allianceListView.currentSport] ?: mapOf(),
                true
            )
            allianceListView.transitionToStart()
        }
    }
}
