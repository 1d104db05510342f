/*
 * Bridges RecyclerViewTool to PersonalMessageAdapter rows: expand requests go straight to
 * ViewHolder.expand, while collapse requests animate the row's content closed with
 * AnnouncementAnimDuration, then run collapseDone and ViewHolder.collapse.
 */
package net.ku.ku.activity.announcement.personalMessage

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.util.MxExpandable
import net.ku.ku.util.RecyclerViewTool

class PersonalMessageAdapterRecyclerViewToolClosure : RecyclerViewTool.OnExpandListener {

    override fun recycleExpandView(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is PersonalMessageAdapter.ViewHolder) {
            holder.expand(position)
        }
    }

    override fun recycleCollapseView(
        holder: RecyclerView.ViewHolder?,
        position: Int,
        isPreItem: Boolean,
        collapseDone : (() -> Unit)?
    ) {
        // A null or foreign holder has nothing to animate, but collapseDone is still invoked so
        // the caller gets its callback either way.
        if (holder is PersonalMessageAdapter.ViewHolder) {
            val view: View = holder.linearListContent
            MxExpandable.collapse2(view, AnnouncementAnimDuration) {
                collapseDone?.invoke()
                holder.collapse(position)
            }
        } else {
            collapseDone?.invoke()
        }
    }
}
