/*
 * Supplies member sub-menu entries to a list view through a BaseAdapter. Each row shows the
 * entry's title and an optional bottom line, and a tap passes the entry's index string to the
 * listener. Views are recycled, and their looked-up children are kept in a ViewHolder stored in
 * the view's tag. The transfer-record entry is greyed and shows a maintenance icon when KuCache
 * reports platform transfer as off. The list is empty until setSubMemberList supplies one.
 */
package net.ku.ku.activity.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.bean.MemberSubCategoryInfo;

public class SubMemberAdapter extends BaseAdapter {
    private Context context;
    private List<MemberSubCategoryInfo> subMemberList;
    private OnItemClickListener listener;
    private LayoutInflater layoutInflater;

    public interface OnItemClickListener {
        void click(String index);
    }

    public SubMemberAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Starts empty, so getCount returns 0 until a list is set.
        this.subMemberList = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subMemberList.size();
    }

    /**
     * Returns no real item, and getItemId always returns 0. Row data reaches callers only through
     * the click listener's index string.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final SubMemberAdapter.ViewHolder holder;

        // Inflation and the findViewById lookups happen only for a new view; recycled views reuse
        // the holder from the tag.
        if (view == null) {

            view = layoutInflater.inflate(R.layout.itemview_sub_member_list, parent, false);
            holder = new SubMemberAdapter.ViewHolder();
            holder.layout = view.findViewById(R.id.ll_sub_member_item);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.imgTitleHint = view.findViewById(R.id.imgTitleHint);
            holder.imgMaintain = view.findViewById(R.id.imgIconMaintain);
            holder.imgBottomLine = view.findViewById(R.id.viewBottomLine);

            view.setTag(holder);
        } else {
            holder = (SubMemberAdapter.ViewHolder) view.getTag();
        }

        // Reset on every bind because a recycled view may still carry the grey text or maintenance
        // icon from another entry.
        holder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorBlack));
        holder.imgTitleHint.setVisibility(View.GONE);
        holder.imgMaintain.setVisibility(View.GONE);

        final MemberSubCategoryInfo item = subMemberList.get(position);

        holder.tvTitle.setText(item.getTitle());
        holder.layout.setOnClickListener(view1 -> {
            listener.click(item.getIndex());
        });

        holder.imgBottomLine.setVisibility(item.getBottomLineState() ? View.VISIBLE : View.GONE);

        // Only the entry with this exact index is affected, and only while platform transfer is
        // off. getIndex() must be non-null, or equals throws.
        if(subMemberList.get(position).getIndex().equals("KU_INDEX_TRANSFER_RECORD") && !KuCache.getInstance().isPlatformTransfer()){
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.color_C6C6C9));
            holder.imgMaintain.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class ViewHolder {
        RelativeLayout layout;
        TextView tvTitle;
        ImageView imgTitleHint;
        View imgBottomLine;
        ImageView imgMaintain;
    }

    /**
     * Replaces the list by reference and does not call notifyDataSetChanged, so visible rows
     * change only after the caller notifies the adapter.
     */
    public void setSubMemberList(List<MemberSubCategoryInfo> subMemberList) {
        this.subMemberList = subMemberList;
    }
}
