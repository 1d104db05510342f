/*
 * Shows a list of SportMenu entries as clickable rows, each with a title and a ball icon, and
 * reports the tapped entry to the OnItemClickListener given at construction. onCreateViewHolder
 * inflates ts_game_menu_item, ViewHolder looks up the row's views once, and onBindViewHolder fills
 * them from dataList by position. The list passed to the constructor is used as it is, so
 * getItemCount follows that list's current size.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.value.BallTyp;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private List<SportMenu> dataList = new ArrayList<>();
    private Context context;

    /**
     * The listener is called on every row tap without a null check, so a non-null listener is
     * expected here.
     */
    public GameAdapter(List<SportMenu> dataList, OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public GameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ts_game_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameAdapter.ViewHolder holder, final int position) {
        SportMenu sportMenu = this.dataList.get(position);

        // The name may hold two parts joined by "||". The second part is shown when present,
        // otherwise the first, e.g. "A||B" shows "B" and "A" shows "A". A null name leaves the
        // title empty.
        String title = "";
        if (null != sportMenu.getName()) {
            String[] split = sportMenu.getName().split("\\|\\|");
            if (null != split) {
                int size = split.length;
                title = split[size <= 1 ? 0: 1];
            }
        }
        // For the MultiPass type the title comes from TSGetResourcesUtil.getGameName and replaces
        // whatever the name gave.
        if(sportMenu.getType().equals(BallTyp.MultiPass.toString())){
            title = TSGetResourcesUtil.getGameName(sportMenu.getType());
        }

        holder.ts_game_menu_title.setText(title);
        int ballRes = TSGetResourcesUtil.getBallDrawable(sportMenu.getType());
        // getBallDrawable returns -1 when the type has no icon, and then the icon view is neither
        // padded nor loaded.
        if (-1 != ballRes) {

            // the champion icon gets a smaller vertical padding than the other ball icons
            int resourceId = R.drawable.ts_svg_game_champion;
            int dp = 6;
            if (resourceId == ballRes) {
                dp = 3;
            }
            // The dp value is converted to pixels for the current screen density and applied to
            // the top and bottom only.
            int pixel = AppApplication.convertDpToPixel(holder.itemView.getContext(), dp);
            holder.ts_game_menu_icon.setPadding(0, pixel, 0, pixel);
            Glide.with(holder.itemView.getContext()).load(ballRes).into(holder.ts_game_menu_icon);
        }
        holder.ts_game_menu_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read from dataList when the tap happens, using the position
                // captured at bind time.
                SportMenu data = dataList.get(position);
                listener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * ts_game_menu_live and ts_game_menu_count are looked up here but never set by
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ts_game_menu_item;
        TextView ts_game_menu_title;
        TextView ts_game_menu_live;
        TextView ts_game_menu_count;
        AppCompatImageView ts_game_menu_icon;

        public ViewHolder(View itemView) {
            super(itemView);

            this.ts_game_menu_item = itemView.findViewById(R.id.ts_game_menu_item);
            this.ts_game_menu_title = itemView.findViewById(R.id.ts_game_menu_title);
            this.ts_game_menu_live = itemView.findViewById(R.id.ts_game_menu_live);
            this.ts_game_menu_count= itemView.findViewById(R.id.ts_game_menu_count);
            this.ts_game_menu_icon= itemView.findViewById(R.id.ts_game_menu_icon);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(SportMenu item);
    }


}
