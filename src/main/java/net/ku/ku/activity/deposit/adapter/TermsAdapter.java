/*
 * Shows a numbered list of term texts, rendering each one as HTML, except that a text holding the
 * rebate tag gets a clickable title in its place. Each row shows its label, which is either the
 * fixed mark or the 1-based row number, and then its text. A tap on that title calls the listener
 * set through setListener. Terms can be added or the list replaced at runtime, and each change
 * redraws every row.
 */
package net.ku.ku.activity.deposit.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class TermsAdapter extends RecyclerView.Adapter<TermsAdapter.ViewHolder> {
    private List<String> itemList;
    private OnItemClickListener mListener;
    private Context context;
    /**
     * When set, every row shows this same label instead of its number.
     */
    private String mark;
    private Boolean isIgnoreCheckSymbol = false;

    public TermsAdapter(List<String> itemList) {
        this.itemList = itemList;
    }

    public TermsAdapter(List<String> itemList, String mark) {
        this.itemList = itemList;
        this.mark = mark;
    }

    public TermsAdapter(String[] itemList) {
        // The array is copied into an ArrayList so that addTerm and setDataList can change the
        // list later.
        this.itemList = new ArrayList<>(Arrays.asList(itemList));
    }

    public TermsAdapter(String[] itemList, String mark) {
        this.itemList = Arrays.asList(itemList);
        this.mark = mark;
    }

    public void addTerm(String item) {
        itemList.add(item);
        notifyDataSetChanged();
    }

    /**
     * The index is 1-based: with 3 terms, index 2 inserts at list position 1 so the new term
     * becomes the second row, while index 5 is past the size and appends. The index must be at
     * least 1, since 0 would insert at position -1.
     */
    public void addTerm(String item, int index) {
        if (itemList.size() >= index) {
            itemList.add(index - 1, item);
        }else {
            itemList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears and then refills the same list object, so the adapter's list must support changes in
     * size.
     */
    public void setDataList(String[] itemList) {
        this.itemList.clear();
        this.itemList.addAll(Arrays.asList(itemList));
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setIgnoreCheckSymbol() {isIgnoreCheckSymbol = true;}

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_terms, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        String str = itemList.get(position);

        // Every row but the last gets 12dp of bottom padding to space the terms, and the last row
        // gets none.
        if (position == (getItemCount() - 1)) {
            viewHolder.llTerms.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.llTerms.setPadding(0, 0, 0, AppApplication.convertDpToPixel(context, 12));
        }

        // Without a mark, position 2 is labelled "3.".
        String markTxt = mark != null ? mark : position + 1 + ".";
        viewHolder.tvItem.setText(markTxt);

        // The tag is swapped for the title string, and the title's position is then found again in
        // the new text so the link can be placed on it.
        if (str.contains(AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_tag))) {
            str = str.replace(AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_tag),
                    AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_title));

            int index = str.indexOf(AppApplication.applicationContext.getString(R.string.deposit_rebate_directions_title));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The listener must have been set through setListener before a user can tap a
                    // title, since it is called without a null check.
                    mListener.onItemClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link keeps its colour from the ForegroundColorSpan but shows no
                    // underline.
                    ds.setUnderlineText(false);
                }
            };

            // the first four characters of the title become a coloured, clickable link
            Spannable spannableString = new SpannableString(str);
            // The span covers four characters from where the title starts, so the title text must
            // be at least four characters long or the span runs past its end.
            spannableString.setSpan(clickableSpan, index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_2782d7)), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvContent.setText(spannableString);
            viewHolder.tvContent.setClickable(true);
            // A LinkMovementMethod is required for a ClickableSpan in a TextView to get taps.
            viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Rows without the tag are read as HTML, so markup in those texts is rendered as
            // formatting rather than shown as raw text.
            viewHolder.tvContent.setText(Html.fromHtml(str));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItem;
        public TextView tvContent;
        private LinearLayout llTerms;

        ViewHolder(View itemView) {
            super(itemView);
            llTerms = itemView.findViewById(R.id.llTerms);
            tvItem = itemView.findViewById(R.id.tvItem);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
