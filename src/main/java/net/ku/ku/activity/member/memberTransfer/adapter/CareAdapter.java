/*
 * Renders a numbered list of HTML-formatted notes, with each row showing its one-based index and a
 * dot, then the note parsed from HTML. Spacing, colours and text size sit in fields that the
 * holder constructor reads only when a row view is created. The setters therefore affect only rows
 * created after they are called, so they belong before the list is first laid out.
 */
package net.ku.ku.activity.member.memberTransfer.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;

public class CareAdapter extends RecyclerView.Adapter<CareAdapter.ViewHolder> {
  private List<String> mainList;
  private Context context;
  /**
   * Bottom padding in pixels for each row's llCare container; it is 6 unless setSpacing changes
   * it.
   */
  private int itemSpacing = 6;

  private int itemTextColor;
  private int contentTextColor;
  /**
   * Zero means keep the text sizes from the layout; any other value sets both the number and the
   * content text, in sp.
   */
  private float contentTextSize = 0f;

  public CareAdapter(List<String> notes) {
    this.mainList = notes;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    context = recyclerView.getContext();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_care, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // The number is derived from the position, so position 0 shows "1." and position 4 shows "5.".
    String text = (position + 1) + ".";
    holder.tvItem.setText(text);
    holder.tvContent.setText(Html.fromHtml(mainList.get(position)));
  }

  @Override
  public int getItemCount() {
    return mainList.size();
  }

  // 設定 item 的 padding
  public void setSpacing(int spacing) {
    itemSpacing = spacing;
  }

  public void setTvItemTextColor(int color) {
    itemTextColor = color;
  }

  public void setTvContentTextColor(int color) {
    contentTextColor = color;
  }

  public void setTvContentTextSize(float size) {
    contentTextSize = size;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout llCare;
    private TextView tvItem, tvContent;

    public ViewHolder(View view) {
      super(view);

      llCare = view.findViewById(R.id.llCare);
      llCare.setPadding(0, 0, 0, itemSpacing);

      tvItem = view.findViewById(R.id.tvItem);
      // Colours stay 0 when no setter has run, and 0 as an ARGB int is fully transparent.
      tvItem.setTextColor(itemTextColor);

      tvContent = view.findViewById(R.id.tvContent);
      tvContent.setTextColor(contentTextColor);

      if (contentTextSize != 0f) {
        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
      }
    }
  }
}
