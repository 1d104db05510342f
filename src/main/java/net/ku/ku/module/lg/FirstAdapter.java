/*
 * A RecyclerView adapter fills card views from a list of Datas, drawing each card's position in a
 * gray triangle and its centerText in green. updateDatas replaces the list, and setOnClickListener
 * must be called before view holders are created, because the listener is handed to each holder
 * only when it is built. startTest runs three threads that keep rewriting centerText of items 0, 1
 * and 2 with random labels. The third thread also requests a partial rebind of the first three
 * rows, which reaches the payload form of onBindViewHolder.
 */
package net.ku.ku.module.lg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.ku.ku.R;
import net.ku.ku.module.lg.road.BigRoadDataItem;
import net.ku.ku.module.lg.road.BigRoadMapViewAdapter;
import net.ku.ku.module.lg.road.RoadMapView;
import net.ku.ku.value.Constant;

public class FirstAdapter extends RecyclerView.Adapter<FirstAdapter.ViewHolder>{
    List<Datas> datas = new ArrayList<>();
    View.OnClickListener onClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lg_layout_lgmain_list_card, parent, false);
        return  new ViewHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind writes the current adapter position into item.id, so id follows where the item
        // sits now.
        Datas item = datas.get(position);
        item.id = position;
        holder.icon.setTrangle(Color.GRAY, String.valueOf(position), null);
        holder.icon.setCenterText(Color.GREEN, item.centerText);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored; this rebinds exactly like the plain form, plus a debug log of the
        // text.
        Datas item = datas.get(position);
        item.id = position;
        Constant.LOGGER.debug("idx:"+item.centerText);
        holder.icon.setTrangle(Color.GRAY, String.valueOf(position), null);
        holder.icon.setCenterText(Color.GREEN, item.centerText);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Datas does not override hashCode, so the id is the object's identity hash and stays tied to
     * the object rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return datas.get(position).hashCode();
    }

    void updateDatas(List<Datas> datas)
    {
        // A null list leaves the current contents unchanged; an empty list clears them, which also
        // ends the test threads' loops.
        if(datas==null)
            return;

        this.datas.clear();
        this.datas.addAll(datas);
    }

    /**
     * The trailing comma adds no element, so the array holds 13 labels and nextInt(ary.length)
     * picks an index from 0 to 12.
     */
    String ary[] = {"开","1","2","3","4","5","6","7","8","9","10","结","维",};
    Random random = new Random();
    /**
     * This thread rewrites item 0 every 500 ms until the list becomes empty; it never requests a
     * redraw itself.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (datas.size()!=0)
            {
                Datas item = datas.get(0);
                int idx = random.nextInt(ary.length);
                Constant.LOGGER.debug("idx:"+idx);
                item.centerText = ary[idx];
                try {
                    Thread.sleep(500l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * This thread rewrites item 1 once a second, so the list needs at least two items while it
     * runs.
     */
    Thread thread2 = new Thread(new Runnable() {
        @Override
        public void run() {
            while (datas.size()!=0)
            {
                Datas item = datas.get(1);
                int idx = random.nextInt(ary.length);
                Constant.LOGGER.debug("idx:"+idx);
                item.centerText = ary[idx];
                try {
                    Thread.sleep(1000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    Thread thread3 = new Thread(new Runnable() {
        @Override
        public void run() {
            while (datas.size()!=0)
            {
                Datas item = datas.get(2);
                int idx = random.nextInt(ary.length);
                Constant.LOGGER.debug("idx:"+idx);
                item.centerText = ary[idx];
                // Passing payload 1 makes RecyclerView call the payload overload for positions 0
                // to 2, redrawing the changes made by all three threads.
                notifyItemRangeChanged(0,3,1);
                try {
                    Thread.sleep(600l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    void post()
    {
    }

    /**
     * A Java Thread can be started only once, so a second call throws IllegalThreadStateException;
     * at least three items must be present first.
     */
    void startTest()
    {
        thread.start();
        thread2.start();
        thread3.start();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        LGCardImageView icon;
        RoadMapView lg_lgmain_list_card_bigroad;
        RecyclerView recyclerView;
        BigRoadMapViewAdapter bigRoadMapViewAdapter;

        public ViewHolder(View itemView,View.OnClickListener onClickListener) {
            super(itemView);
            if(onClickListener!=null)
            {
                itemView.setOnClickListener(onClickListener);
            }
            icon = itemView.findViewById(R.id.lg_lgmain_list_card_icon);
            lg_lgmain_list_card_bigroad = itemView.findViewById(R.id.lg_lgmain_list_card_bigroad);
        }

        /**
         * The horizontal layout lays the big-road cells out in a row, and a new
         * BigRoadMapViewAdapter is created on each call.
         */
        void setRecycleView(Context context)
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            //禁止触摸
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch event before the list can scroll.
                    return true;
                }
            });
            recyclerView.setHasFixedSize(true);
            bigRoadMapViewAdapter = new BigRoadMapViewAdapter();
            recyclerView.setAdapter(bigRoadMapViewAdapter);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static class Datas
    {
        /**
         * status starts at -1 and centerText starts empty, so a card shows no center label until
         * one is set.
         */
        int status = -1;
        long id;
        String centerText = "";
        String roomName = "";

        int red = 0;
        int blue = 0;
        int green = 0;
        List<BigRoadDataItem> bigRoadList = new ArrayList<>();
        BigRoadDataItem history = new BigRoadDataItem();
    }
}
