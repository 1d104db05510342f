package net.ku.ku.module.ts.expand;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of groups that take two rows each: the title row (view type 0) at group * 2 and the
 * content row (view type 1) after it. Title rows are the ones that PinnedHeaderItemDecoration
 * pins at the top.
 */
public abstract class RecyclerExpandBaseAdapter<P, C, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_CONTENT = 1;

    protected List<ExpandGroupItemEntity<P, C>> mDataList = new ArrayList<>();
    /**
     * Adapter position to the group that the row belongs to.
     */
    protected List<IndexEntity> mIndexMap = new ArrayList<>();

    public void setData(List<ExpandGroupItemEntity<P, C>> data) {
        mDataList = data;
        mIndexMap = new ArrayList<>();
        for (int group = 0; group < data.size(); group++) {
            mIndexMap.add(new IndexEntity(group));
            mIndexMap.add(new IndexEntity(group));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mIndexMap.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? VIEW_TYPE_TITLE : VIEW_TYPE_CONTENT;
    }

    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == VIEW_TYPE_TITLE;
    }

    public VH onCreatePinnedViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    public void onBindPinnedViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position);
    }

    public static class IndexEntity {
        private final int groupIndex;

        IndexEntity(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        public int getGroupIndex() {
            return groupIndex;
        }
    }
}
