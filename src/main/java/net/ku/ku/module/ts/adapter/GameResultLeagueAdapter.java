/*
 * Shows a selectable list of league entries for filtering game results, where each item has a
 * committed check flag and a pending temp-check flag. onChange copies every committed flag into
 * the pending one, row taps toggle only the pending flag, and setItemCheck later writes a chosen
 * value into the committed flags of all items. Rows are drawn from the pending flag, and every tap
 * reports the item and whether all pending flags are now set through OnItemClickListener. Long
 * labels scroll sideways inside the row, and a touch listener decides whether the parent list or
 * the label gets the drag.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;

public class GameResultLeagueAdapter extends RecyclerView.Adapter<GameResultLeagueAdapter.ViewHolder> {

    /**
     * Holds the same item objects the caller passed in, so flag changes made here are seen by the
     * caller's objects too.
     */
    private List<GetGameResultResp.ListGameResultAllianceInfo> itemList;
    private OnItemClickListener listener;
    /**
     * Set only in onAttachedToRecyclerView; binding reads it, so the adapter must be attached
     * before any row is bound.
     */
    private Context context;

    public GameResultLeagueAdapter(OnItemClickListener listener) {
        itemList = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Starts a fresh selection session: each pending flag is reset to the committed value, so
     * unconfirmed taps from before are dropped.
     */
    public void onChange(List<GetGameResultResp.ListGameResultAllianceInfo> objectList) {
        itemList = (new ArrayList<>());
        for (GetGameResultResp.ListGameResultAllianceInfo listGameResultAllianceInfo : objectList) {
            listGameResultAllianceInfo.setTempCheck(listGameResultAllianceInfo.getCheck());
            itemList.add(listGameResultAllianceInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the pending flags as they are, so reordering the list does not lose taps the user has
     * not confirmed.
     */
    public void onChangeBySort(List<GetGameResultResp.ListGameResultAllianceInfo> objectList) {
        itemList = (new ArrayList<>(objectList));
        notifyDataSetChanged();
    }

    /**
     * Checks committed flags; an empty list counts as all selected and returns true.
     */
    public boolean isSelectAll() {
        for (GetGameResultResp.ListGameResultAllianceInfo listGameResultAllianceInfo : itemList) {
            if (!listGameResultAllianceInfo.getCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as isSelectAll but on pending flags, which drive what the rows show; also true for an
     * empty list.
     */
    private boolean isSelectTempAll() {
        for (GetGameResultResp.ListGameResultAllianceInfo listGameResultAllianceInfo : itemList) {
            if (!listGameResultAllianceInfo.getTempCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Commits one value to every item and returns the live list without calling notify, because
     * rows show the pending flag and would look the same.
     */
    public List<GetGameResultResp.ListGameResultAllianceInfo> setItemCheck(boolean isAllCheck) {
        for (GetGameResultResp.ListGameResultAllianceInfo listGameResultAllianceInfo : itemList) {
            listGameResultAllianceInfo.setCheck(isAllCheck);
        }
        return itemList;
    }

    /**
     * Changes only the pending flags, so it redraws every row to show the new state.
     */
    public void setItemTempCheck(boolean isAllCheck) {
        for (GetGameResultResp.ListGameResultAllianceInfo listGameResultAllianceInfo : itemList) {
            listGameResultAllianceInfo.setTempCheck(isAllCheck);
        }
        notifyDataSetChanged();
    }

    public List<GetGameResultResp.ListGameResultAllianceInfo> getItemList() {
        return itemList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_league, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GetGameResultResp.ListGameResultAllianceInfo item = itemList.get(position);

        holder.bind(item, listener);
        if (item.getTempCheck()) {
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_check_blue).into(holder.tsImgIcon);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_eef5fc));
            holder.tsTvText.setTextColor(ContextCompat.getColor(context, R.color.color_6da9e5));
        } else {
            Glide.with(context).load(R.drawable.ts_svg_ic_icon_check_gray).into(holder.tsImgIcon);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.tsTvText.setTextColor(ContextCompat.getColor(context, R.color.color_808080));
        }
        // With an empty play name only the alliance name is shown; otherwise both are joined, for
        // example "A" and "B" give "A-B".
        if (!item.getPlayName().equals("")) {
            holder.tsTvText.setText(item.getAllianceName() + "-" + item.getPlayName());
        } else {
            holder.tsTvText.setText(item.getAllianceName());
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tsTvText;
        private AppCompatImageView tsImgIcon;
        private LinearLayout tsLayoutItem;

        ViewHolder(View itemView) {
            super(itemView);

            tsLayoutItem = itemView.findViewById(R.id.tsLayoutItem);
            tsImgIcon = itemView.findViewById(R.id.tsImgIcon);
            tsTvText = itemView.findViewById(R.id.tsTvText);
            tsTvText.setMovementMethod(ScrollingMovementMethod.getInstance());
            tsTvText.setHorizontallyScrolling(true);

        }

        void bind(final GetGameResultResp.ListGameResultAllianceInfo item, final OnItemClickListener listener) {
            // The right padding uses the larger right dimension unless popular sort is on, in
            // which case both sides use the same padding.
            if (!TSGamesDataCenter.getInstance().isPopularSort()) {
                tsLayoutItem.setPadding((int) context.getResources().getDimension(R.dimen.league_window_padding), 0, (int) context.getResources().getDimension(R.dimen.league_window_padding_right), 0);
            } else {
                tsLayoutItem.setPadding((int) context.getResources().getDimension(R.dimen.league_window_padding), 0, (int) context.getResources().getDimension(R.dimen.league_window_padding), 0);
            }

            // Labels scroll sideways and holders are reused, so the scroll offset is reset or a
            // new item would open scrolled part way.
            tsTvText.setScrollX(0);

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the pending flag first, so the listener and isSelectTempAll both see
                    // the new value, and then only this row is redrawn.
                    item.setTempCheck(!item.getTempCheck());
                    listener.onItemClick(item);
                    listener.onSelectAllState(isSelectTempAll());
                    notifyItemChanged(getAdapterPosition());
                }
            };
            tsTvText.setOnClickListener(onClickListener);
            tsLayoutItem.setOnClickListener(onClickListener);

            tsTvText.setOnTouchListener(new View.OnTouchListener() {
                Rect bounds;
                float oldX;
                float oldY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Measures the whole text with the view's paint; only text wider than the view
                    // needs drag handling, and shorter text always leaves the drag to the parent.
                    bounds = new Rect();
                    TextView tv = (TextView) v;
                    Paint textPaint = tv.getPaint();
                    textPaint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), bounds);

                    if (bounds.width() > v.getMeasuredWidth()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            oldX = event.getX();
                            oldY = event.getY();
                            // Claims the gesture at touch down so the parent list does not take a
                            // sideways drag meant to scroll the label.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            float temp = event.getY() - oldY;
                            float temp2 = event.getX() - oldX;
                            // Thresholds are raw pixels: moving 30 down and 5 across gives the
                            // drag back to the parent for vertical scrolling, and any other move
                            // keeps it on the label.
                            if (Math.abs(temp) > 20 && Math.abs(temp2) < 20) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            float temp = event.getX() - oldX;
                            // Returning true consumes the lift, so the TextView never gets it and
                            // the click does not fire; a 35 px sideways drag scrolls without
                            // toggling, while a 10 px wobble still counts as a tap.
                            if (Math.abs(temp) > 20) {
                                return true;
                            }
                        }
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    return false;
                }
            });
        }


        /**
         * Converts dp to pixels using the screen density and truncates the result to an int.
         */
        private int convertDpToPixel(Context context, float dp) {
            Resources r = context.getResources();
            return (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    r.getDisplayMetrics()
            );
        }

    }

    /**
     * onItemClick fires before onSelectAllState on every tap, and both fire after the pending flag
     * has already changed.
     */
    public interface OnItemClickListener {

        void onItemClick(GetGameResultResp.ListGameResultAllianceInfo item);

        void onSelectAllState(boolean value);

    }

}
