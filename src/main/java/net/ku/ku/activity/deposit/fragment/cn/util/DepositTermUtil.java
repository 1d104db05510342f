/*
 * Builds one row of a terms list: it inflates the terms item layout, numbers the row and renders
 * the term text as HTML.
 */
package net.ku.ku.activity.deposit.fragment.cn.util;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.ku.ku.R;

public class DepositTermUtil {

  public static View getTermItem(Integer index, String term, Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.itemview_terms, null);
    TextView tvItem = view.findViewById(R.id.tvItem);
    TextView tvContent = view.findViewById(R.id.tvContent);
    // A null, zero or negative index hides the number label; index 3 shows "3.".
    if (index != null && 1 <= index) {
      tvItem.setVisibility(View.VISIBLE);
      tvItem.setText(index + ".");
    } else {
      tvItem.setVisibility(View.GONE);
    }
    tvContent.setText(Html.fromHtml(term));
    return view;
  }

}
