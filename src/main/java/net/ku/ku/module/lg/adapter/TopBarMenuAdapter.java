/*
 * Shows menu entries as icon-and-name rows and reports each tap with the tapped Menu.
 * onBindViewHolder sets the click handler through bind, loads the icon with Glide into the image
 * view, sets the name and clears the row background. Glide is called with the context captured on
 * attachment.
 */
package net.ku.ku.module.lg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.data.bean.Menu;

public class TopBarMenuAdapter extends RecyclerView.Adapter<TopBarMenuAdapter.ViewHolder> {

    private Context context;
    private List<Menu> menuList;
    private OnItemClickListener listener;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        context = recyclerView.getContext();
    }

    public TopBarMenuAdapter(List<Menu> menuList, OnItemClickListener listener) {
        this.menuList = menuList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_lg_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopBarMenuAdapter.ViewHolder holder, int position) {
        Menu menu = menuList.get(position);
        // The Menu is captured per bind, so a recycled holder always reports the Menu it currently
        // shows.
        holder.bind(menu, listener);

        // Loading into the same image view lets Glide replace any pending request left on a
        // recycled holder.
        Glide
                .with(context)
                .load(menu.getIcon())
                .into(holder.imgIcon);


        holder.tvName.setText(menu.getName());
        // Resource id 0 removes the row background, dropping whatever the layout or an earlier
        // bind had set.
        holder.llItem.setBackgroundResource(0);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgIcon;
        private TextView tvName;
        private LinearLayout llItem;


        ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            llItem = itemView.findViewById(R.id.llItem);
        }

        void bind(Menu item, OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Menu menu);
    }
}
