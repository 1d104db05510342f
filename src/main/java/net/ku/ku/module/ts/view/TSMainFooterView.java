/*
 * Wraps an inflated footer bar of five TextViews. Each one gets a text, a square icon above it and
 * this object as its click listener. Every click is forwarded unchanged to the MainFooterListenr.
 * setMainFooterListenr must be called before the first click, because onClick uses the listener
 * with no null check.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import net.ku.ku.R;

public class TSMainFooterView implements View.OnClickListener{

    public interface MainFooterListenr {
        void onUpdateTitle(String qtCode);
        void onClickFooterItem(View v);
    }
    private MainFooterListenr mainFooterListenr;
    private View tsMainFooter;

    public TextView tvTSFooterRefresh;
    public TextView tvTSFooterRecord;
    public TextView tvTSFooterAlliance;
    public TextView tvTSFooterTransfer;
    public TextView tvTSFooterMenu;

    public TSMainFooterView(View tsMainFooterView){

        Context context = tsMainFooterView.getContext();
        // One dimension serves as both width and height, truncated to int, so every icon is
        // square.
        float width_height = context.getResources().getDimension(R.dimen.main_footer_drawable_height_width);

        int width = (int) width_height;
        int height = (int) width_height;

        // Must be assigned before the setTextViewDrawable calls below, which read their context
        // from tsMainFooter.
        this.tsMainFooter = tsMainFooterView;

        tvTSFooterRefresh = tsMainFooterView.findViewById(R.id.tvTSFooterRefresh);
        tvTSFooterRefresh.setOnClickListener(this);
        tvTSFooterRefresh.setText(R.string.ts_footer_refresh);
        setTextViewDrawable(tvTSFooterRefresh, width, height, R.drawable.ts_svg_ic_icon_footer_update);
      
        tvTSFooterRecord = tsMainFooterView.findViewById(R.id.tvTSFooterRecord);
        tvTSFooterRecord.setOnClickListener(this);
        tvTSFooterRecord.setText(R.string.ts_header_record);
        setTextViewDrawable(tvTSFooterRecord, width, height, R.drawable.ts_svg_ic_icon_footer_betrecord);
      
        tvTSFooterAlliance = tsMainFooterView.findViewById(R.id.tvTSFooterAlliance);
        tvTSFooterAlliance.setText(R.string.ts_footer_alliance);
        tvTSFooterAlliance.setOnClickListener(this);
        setTextViewDrawable(tvTSFooterAlliance, width, height, R.drawable.ts_svg_ic_icon_footer_alliance);
      
        tvTSFooterTransfer = tsMainFooterView.findViewById(R.id.tvTSFooterTransfer);
        tvTSFooterTransfer.setText(R.string.ts_footer_transfer);
        setTextViewDrawable(tvTSFooterTransfer, width, height, R.drawable.ts_svg_ic_icon_footer_transfer);
        tvTSFooterTransfer.setOnClickListener(this);

        tvTSFooterMenu = tsMainFooterView.findViewById(R.id.tvTSFooterMenu);
        tvTSFooterMenu.setOnClickListener(this);
        tvTSFooterMenu.setText(R.string.ts_footer_menu);
        setTextViewDrawable(tvTSFooterMenu, width, height, R.drawable.ts_svg_ic_icon_footer_more);
    }

    public View getView(){
        return tsMainFooter;
    }

    public void setVisibility(int visible){
        tsMainFooter.setVisibility(visible);
    }

    @Override
    public void onClick(View view) {
        // Hands over the tapped view itself, so the listener has to tell the items apart, for
        // example by view id.
        mainFooterListenr.onClickFooterItem(view);
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so setBounds must run first or the
     * icon has no size. The icon is placed in the top slot, above the text.
     */
    public void setTextViewDrawable(TextView textView, int width, int height, int resourceID){

        Context context = tsMainFooter.getContext();

        Drawable refresh = context.getResources().getDrawable(resourceID);
        refresh.setBounds(0,0, width, height);

        textView.setCompoundDrawables(null, refresh, null, null);
    }

    public void setMainFooterListenr(MainFooterListenr mainFooterListenr) {
        this.mainFooterListenr = mainFooterListenr;
    }
}
