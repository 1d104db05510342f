/*
 * Lists notices in a RecyclerView in which at most one row shows its full text while the others
 * show a single ellipsized line. Tapping a row's title bar counts how many lines the content would
 * wrap to; a one-line notice stays as it is. Otherwise a tap on the open row collapses it, and a
 * tap on another row first hands the previously open position to listener.close, then animates the
 * new row open. When the animation ends, listener.expand receives the row's measured height and
 * its position. expandPos is the shared record of the open row: bind reads it to restore state on
 * recycled holders, and updateList resets it.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.api.response.GetNoticesResp.Notice;

public class TSNoticeAdapter extends RecyclerView.Adapter<TSNoticeAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private Context context;
    private List<Notice> dataList = new ArrayList<>();
    /**
     * -1 means no row is expanded.
     */
    private int expandPos = -1;

    public TSNoticeAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(List<Notice> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.expandPos = -1;
        notifyDataSetChanged();
    }

    /**
     * A null holder, as for a row with no current view, is ignored; when that row is bound later
     * it shows collapsed, because expandPos no longer matches it.
     */
    public void closeView(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null) {
            ((ViewHolder)viewHolder).collapse();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for typeToString, so labels resolve only once the adapter is attached.
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_notice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemClickListener {
        void close(int position);

        void expand(int offset, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rlTitleBar;
        private AppCompatImageView imgArrow;
        private TextView tvTSType;
        private TextView tvTSDate;
        private TextView tvTSContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rlTitleBar = itemView.findViewById(R.id.rlTitleBar);
            imgArrow = itemView.findViewById(R.id.imgArrow);
            tvTSType = itemView.findViewById(R.id.tvTSType);
            tvTSDate = itemView.findViewById(R.id.tvTSDate);
            tvTSContent = itemView.findViewById(R.id.tvTSContent);
        }

        void bind(Notice item, int position) {
            tvTSType.setText(typeToString(item.getMessageType()));
            tvTSDate.setText(item.getMarqueeDate());
            String content = item.getContent();
            // Markers become tags only when both are present; "Match {s}delayed{e}" becomes "Match
            // <b><font color='#ff7979'>delayed</font></b>", which Html.fromHtml then renders bold
            // and colored.
            if (content.contains("{s}") && content.contains("{e}")) {
                content = content.replace("{s}", "<b><font color='#ff7979'>").replace("{e}", "</font></b>");
            }
            tvTSContent.setText(Html.fromHtml(content));

            // Restores each row's expanded or collapsed look from expandPos, since holders are
            // reused across positions.
            if (expandPos == position) {
                tvTSContent.setEllipsize(null);
                tvTSContent.setSingleLine(false);
                Glide.with(imgArrow.getContext()).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgArrow);
            } else {
                tvTSContent.setEllipsize(TextUtils.TruncateAt.END);
                tvTSContent.setSingleLine(true);
                Glide.with(imgArrow.getContext()).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgArrow);
            }

            rlTitleBar.setOnClickListener(view -> {
                // setSingleLine(true) caps maxLines at 1, and getTextViewLines never reports more
                // than maxLines, so the cap is lifted before counting.
                tvTSContent.setSingleLine(false);
                int lines = getTextViewLines(tvTSContent, tvTSContent.getWidth());
                if (lines > 1) {
                    // 有超過1行，可以展開
                    if (position == expandPos) {
                        expandPos = -1;
                        collapse();
                    } else {
                        // Called before expandPos is overwritten so the listener gets the
                        // previously open position, which is -1 when none was open.
                        listener.close(expandPos);
                        expandPos = position;
                        expand();
                    }
                } else {
                    // Content fits on one line, so single-line mode is put back and nothing
                    // expands.
                    tvTSContent.setSingleLine(true);
                }
            });
        }

        /**
         * 收起，只顯示1行
         */
        private void collapse() {
            tvTSContent.setEllipsize(TextUtils.TruncateAt.END);
            tvTSContent.setSingleLine(true);
            Glide.with(imgArrow.getContext()).load(R.drawable.ts_svg_ic_icon_arrow_bottom).into(imgArrow);
        }

        private void expand() {
            expandForTextView(tvTSContent, itemView);
            Glide.with(imgArrow.getContext()).load(R.drawable.ts_svg_ic_icon_arrow_up).into(imgArrow);
        }
    }

    /**
     * Takes the text view's measured height as the target, shrinks the view to 1 pixel, then grows
     * its layout height linearly up to that target.
     */
    private void expandForTextView(TextView v, View parentView) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 用TextView的高度
        int height = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setEllipsize(null);
        v.setSingleLine(false);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                //用TextView的高度
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Measures the whole row after expansion so the listener gets its full height
                // together with the open position.
                parentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                listener.expand(parentView.getMeasuredHeight(), expandPos);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.setInterpolator(new LinearInterpolator());
        // 1dp/ms
        int ONE_DP = (int) (height / v.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(ONE_DP > 100 ? 100 : ONE_DP);
        v.startAnimation(animation);

    }

    /**
     * 获取TextView的行数
     */
    private int getTextViewLines(TextView v, int width) {
        // Lays out the current text at the given width minus compound padding with the view's own
        // text settings, and returns the smaller of the resulting line count and maxLines.
        int lineTotal = 0;
        int w = width;
        w = w - v.getCompoundPaddingLeft() - v.getCompoundPaddingRight();
        StaticLayout mStaticLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getStaticLayout23(v, w) : getStaticLayout(v, w);
        int lineTemp = mStaticLayout.getLineCount();
        int mMaxLines = v.getMaxLines();
        if (mMaxLines > lineTemp) {
            lineTotal = lineTemp;
        } else {
            lineTotal = mMaxLines;
        }
        return lineTotal;
    }

    /**
     * Copies the TextView's spacing, padding, break and hyphenation settings so the count matches
     * what the view would draw; a maxLines of -1 is treated as unlimited.
     */
    private StaticLayout getStaticLayout23(TextView v, int w) {
        StaticLayout.Builder builder = StaticLayout.Builder
                .obtain(v.getText(), 0, v.getText().length(), v.getPaint(), w)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(v.getLineSpacingExtra(), v.getLineSpacingMultiplier())
                .setIncludePad(v.getIncludeFontPadding())
                .setBreakStrategy(v.getBreakStrategy())
                .setHyphenationFrequency(v.getHyphenationFrequency())
                .setMaxLines(v.getMaxLines() == -1 ? Integer.MAX_VALUE : v.getMaxLines());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(v.getJustificationMode());
        }
        // Ellipsizing is copied only for views without a key listener, that is, views that are not
        // editable.
        if (v.getEllipsize() != null && v.getKeyListener() == null) {
            builder.setEllipsize(v.getEllipsize()).setEllipsizedWidth(w);
        }
        return builder.build();
    }

    /**
     * Used before API 23, where StaticLayout.Builder is unavailable; it passes the same width as
     * both the layout and the ellipsize width.
     */
    private StaticLayout getStaticLayout(TextView v, int width) {
        return new StaticLayout(v.getText(), 0, v.getText().length(), v.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, v.getLineSpacingMultiplier(), v.getLineSpacingExtra(), v.getIncludeFontPadding(), v.getEllipsize(), width);
    }

    /**
     * Maps each known two-letter message code to a localized label from context; any other code is
     * shown unchanged.
     */
    private String typeToString(String messageType) {
        switch (messageType) {
            case "QB":
                return context.getString(R.string.ts_all);
            case "XT":
                return context.getString(R.string.ts_system);
            case "YX":
                return context.getString(R.string.ts_game);
            case "ZQ":
                return context.getString(R.string.ts_soccer);
            case "LQ":
                return context.getString(R.string.ts_basketball);
            case "WQ":
                return context.getString(R.string.ts_tennis);
            case "CQ":
                return context.getString(R.string.ts_cq);
            case "MZ":
                return context.getString(R.string.ts_football);
            case "BQ":
                return context.getString(R.string.ts_baseball);
            case "HQ":
                return context.getString(R.string.ts_ice_hockey);
            case "QT":
                return context.getString(R.string.ts_other);
        }
        return messageType;
    }
}
