/*
 * Supplies the expand and collapse steps that BulletinAdapter builds its RecyclerViewTool with,
 * acting only on BulletinAdapter.ViewHolder rows.
 */
package net.ku.ku.activity.announcement.bulletin

import androidx.recyclerview.widget.RecyclerView

import net.ku.ku.util.MxExpandable
import net.ku.ku.util.RecyclerViewTool

class BulletinExpandListener: RecyclerViewTool.OnExpandListener {
    override fun recycleExpandView(holder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types are ignored.
        if (holder is BulletinAdapter.ViewHolder) {
            holder.expandView()
        }
    }

    override fun recycleCollapseView(
        holder: RecyclerView.ViewHolder?,
        position: Int,
        isPreItem: Boolean,
        collapseDone: (() -> Unit)?,
    ) {
        // A null or foreign holder skips collapse2 but still invokes collapseDone, so the caller's
        // completion step is reached on both branches.
        if (holder is BulletinAdapter.ViewHolder) {
            MxExpandable.collapse2(holder.llListContent, 200) {
                collapseDone?.invoke()
            }
        } else {
            collapseDone?.invoke()
        }
    }

}
