/*
 * Shows a menu list where each row has an icon, HTML-formatted text and, under the third row only,
 * a split line. onChange supplies the rows, and a tap on a row passes its More item to the
 * listener. itemList stays null until onChange is called, so counting items before that throws.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.text.Html;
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
import net.ku.ku.module.ts.data.More;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    /**
     * Holds the caller's list itself, not a copy.
     */
    private List<More> itemList;

    public MoreAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void onChange(List<More> list) {
        itemList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_more, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide loads whatever getIcon returns, and the text is rendered from HTML.
        More more = itemList.get(position);
        holder.bind(more, listener);

        Glide.with(context)
                .load(more.getIcon())
                .into(holder.tsImgIcon);

        holder.tsTvText.setText(Html.fromHtml(more.getText()));

        // Position 2 is the third row, the only one that shows the split line.
        if(position == 2){
            holder.splitLine.setVisibility(View.VISIBLE);
        }else{
            holder.splitLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView tsImgIcon;
        private TextView tsTvText;
        private LinearLayout splitLine,llContent;

        ViewHolder(@NonNull View view) {
            super(view);
            tsImgIcon = view.findViewById(R.id.tsImgIcon);
            tsTvText = view.findViewById(R.id.tsTvText);
            splitLine = view.findViewById(R.id.splitLine);
            llContent = view.findViewById(R.id.llContent);
        }

        void bind(More item, OnItemClickListener listener) {
            // The tap target is the llContent layout rather than the whole item view.
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(More more);
    }
}
