/*
 * Builds a six-area betting layout on top of BaseBetSetView. For each viewBetSet view under
 * rootView, the constructor creates an LGItemViewBetType with a fixed kType and bType pair, gives
 * it a size 18 gray title and a rate text, and attaches the shared click listener. It then adds
 * the area to lgItemViewBetTypeList, and the base class follows that list's order for undo,
 * repeat, clear and locking.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

/**
 * LG 百家樂下注區
 */
public class LGViewBaccaratSet2 extends BaseBetSetView {
    //元件
    private Context context;
    private View rootView;
    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;
    private LGItemViewBetType viewBetSet5;
    private LGItemViewBetType viewBetSet6;

    /**
     * rootView must hold views with ids viewBetSet1 to viewBetSet6, since each one becomes the
     * root that an LGItemViewBetType searches for its child views.
     */
    public LGViewBaccaratSet2(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener onClickListener) {
        this.context = context;
        this.rootView = rootView;
        //View ViewBinding
        viewBetSet1 = new LGItemViewBetType(context, 118, 22, rootView.findViewById(R.id.viewBetSet1));
        // Pairs are unique within this layout, because BaseBetSetView applies an action to every
        // area carrying its pair. Areas 1 and 3 share kType 118, and areas 4 and 6 share kType
        // 114, so within each of those pairs only bType tells them apart.
        viewBetSet1.setTitleAndRate("\u95f2\u9f99\u5b9d", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "\u6700\u9ad81\uff1a30");
        viewBetSet1.setOnClickListener(onClickListener);
        viewBetSet2 = new LGItemViewBetType(context, 117, 333, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("\u4efb\u610f\u4e00\u5bf9", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a5");
        viewBetSet2.setOnClickListener(onClickListener);
        viewBetSet3 = new LGItemViewBetType(context, 118, 11, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("\u5e84\u9f99\u5b9d", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "\u6700\u9ad81\uff1a30");
        viewBetSet3.setOnClickListener(onClickListener);
        viewBetSet4 = new LGItemViewBetType(context, 114, 158, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("\u95f2\u4f8b\u724c", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a3.5");
        viewBetSet4.setOnClickListener(onClickListener);
        viewBetSet5 = new LGItemViewBetType(context, 117, 444, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("\u5b8c\u7f8e\u5bf9\u5b50", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a25");
        viewBetSet5.setOnClickListener(onClickListener);
        viewBetSet6 = new LGItemViewBetType(context, 114, 157, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("\u5e84\u4f8b\u724c", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a3.5");
        viewBetSet6.setOnClickListener(onClickListener);
        //init data
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);
        lgItemViewBetTypeList.add(viewBetSet5);
        lgItemViewBetTypeList.add(viewBetSet6);
    }
}
