/*
 * Shows a checklist of leagues that keeps two flags per League: check as the committed choice and
 * tempCheck as the pending one. onChange copies check into tempCheck so editing starts from the
 * committed state. Row taps flip only tempCheck, notify the listener and report whether every
 * pending flag is set, and rows are drawn from tempCheck. setItemCheck and setItemTempCheck set
 * either flag across all leagues. League names that are wider than their row scroll sideways, and
 * a touch handler decides whether the text or the parent list gets the drag.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.League;
import net.ku.ku.module.ts.data.TSGamesDataCenter;

public class LeagueAdapter extends RecyclerView.Adapter<LeagueAdapter.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private List<League> itemList = new ArrayList<>();

    public LeagueAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is new, but the League objects are the caller's, so flag changes made here show up
     * in the caller's objects too.
     */
    public void onChange(List<League> list) {
        //初始化製作備份表，儲存那些有去點擊他，與確認勾選狀態
        itemList = new ArrayList<>();
        for (League league : list) {
            league.setTempCheck(league.getCheck());
            itemList.add(league);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps each league's current tempCheck, so reordering does not drop pending selections.
     */
    public void onChangeBySort(List<League> list){
        itemList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * A null check counts as unchecked; an empty list returns true.
     */
    public boolean isSelectAll() {
        for (League league : itemList) {
            if(league.getCheck()== null || !league.getCheck()){
                return false;
            }
        }
        return true;
    }

    /**
     * Same test over the pending flags; it runs after every row tap to update the listener's
     * select-all state.
     */
    private boolean isSelectTempAll() {
        for (League league : itemList) {
            if(league.getTempCheck()== null || !league.getTempCheck()){
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the committed flag without notifying, since rows are drawn from tempCheck; the
     * adapter's own list is returned, not a copy.
     */
    public List<League> setItemCheck(boolean isSelectStatus){
        for (League league : itemList) {
            league.setCheck(isSelectStatus);
        }
        return itemList;
    }

    /**
     * Notifies because the drawn state follows tempCheck.
     */
    public void setItemTempCheck(boolean isSelectStatus){
        for (League league : itemList) {
            league.setTempCheck(isSelectStatus);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes to it affect what is shown.
     */
    public List<League> getItemList(){
        return itemList;
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public LeagueAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_league, parent, false);
        return new LeagueAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeagueAdapter.ViewHolder holder, int position) {
        League league = itemList.get(position);
        holder.bind(league, listener);

        // Drawing follows the pending flag, not the committed one.
        if (league.getTempCheck() != null && league.getTempCheck()) {
            Glide.with(context)
                    .load(R.drawable.ts_svg_ic_icon_check_blue)
                    .into(holder.tsImgIcon);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_eef5fc));
            holder.tsTvText.setTextColor(ContextCompat.getColor(context, R.color.color_6da9e5));
        } else {
            Glide.with(context)
                    .load(R.drawable.ts_svg_ic_icon_check_gray)
                    .into(holder.tsImgIcon);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.tsTvText.setTextColor(ContextCompat.getColor(context, R.color.color_808080));
        }
        holder.tsTvText.setText(league.getAnqc());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout tsLayoutItem;
        private AppCompatImageView tsImgIcon;
        private TextView tsTvText;

        ViewHolder(@NonNull View view) {
            super(view);
            tsLayoutItem = view.findViewById(R.id.tsLayoutItem);
            tsImgIcon = view.findViewById(R.id.tsImgIcon);
            tsTvText = view.findViewById(R.id.tsTvText);
            // Lets a name that is too long scroll inside its TextView instead of wrapping.
            tsTvText.setMovementMethod(ScrollingMovementMethod.getInstance());
            tsTvText.setHorizontallyScrolling(true);
        }

        /**
         * Scales dp by the display density, e.g. 10 dp at a density of 2.0 gives 20 px.
         */
        private int convertDpToPixel(Context context, float dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        void bind(League item, OnItemClickListener listener) {

            // Sets the right padding from a separate dimension unless popular sort is active, in
            // which case both sides use league_window_padding.
            if(!TSGamesDataCenter.getInstance().isPopularSort()){
                tsLayoutItem.setPadding((int)context.getResources()
                        .getDimension(R.dimen.league_window_padding),0,(int)context.getResources()
                        .getDimension(R.dimen.league_window_padding_right),0);
            }else{
                tsLayoutItem.setPadding((int)context.getResources()
                        .getDimension(R.dimen.league_window_padding),0,(int)context.getResources()
                        .getDimension(R.dimen.league_window_padding),0);
            }

            // A recycled holder could keep the previous league's scroll offset, so each bind
            // starts at the text's left edge.
            tsTvText.setScrollX(0);

            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null flag counts as false, so the first tap on a fresh league selects it.
                    item.setTempCheck(item.getTempCheck() == null || !item.getTempCheck());
                    listener.onItemClick(item);
                    listener.onSelectAllState(isSelectTempAll());
                    notifyItemChanged(getAdapterPosition());
                }
            };
            tsTvText.setOnClickListener(onClick);
            tsLayoutItem.setOnClickListener(onClick);

            tsTvText.setOnTouchListener(new View.OnTouchListener () {
                Rect bounds;
                float oldX;
                float oldY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Measures the full text on every event; only text wider than the view takes
                    // part in the horizontal-drag handling.
                    bounds = new Rect();
                    TextView text = (TextView) v;
                    text.getPaint().getTextBounds(text.getText().toString(), 0, text.getText().length(), bounds);
                    if(bounds.width() > v.getMeasuredWidth()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            oldX = event.getX();
                            oldY = event.getY();
                            // Stops the parent from taking the gesture at once, so a sideways drag
                            // reaches the text.
                            v.getParent().requestDisallowInterceptTouchEvent(true);

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // A mainly vertical move, more than 20 px down or up and under 20 px
                            // across, hands the gesture back to the parent, e.g. 30 px down and 5
                            // px across lets the list scroll.
                            if (Math.abs(event.getY() - oldY) > 20 && Math.abs(event.getX() - oldX) < 20) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }else{
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            // Returning true after more than 20 px of sideways travel consumes the
                            // release, so a scroll does not also count as a click.
                            if(Math.abs(event.getX() - oldX) > 20){
                                return true;
                            }
                        }
                    }else{
                        // Text that fits leaves normal interception to the parent.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(League league);
        void onSelectAllState(boolean isSelectAll);

    }
}
