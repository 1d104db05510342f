/*
 * Builds a six-area betting layout on top of BaseBetSetView. For each viewBetSet view under
 * rootView, the constructor creates an LGItemViewBetType with a fixed kType and bType pair, gives
 * it a size 18 gray title and a rate text, and attaches the shared click listener. It then adds
 * the area to lgItemViewBetTypeList, which the base class walks in order for undo, repeat, clear
 * and locking.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

/**
 * LG 百家樂下注區
 */
public class LGViewBaccaratSet3 extends BaseBetSetView {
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
    public LGViewBaccaratSet3(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener onClickListener) {
        this.context = context;
        this.rootView = rootView;
        //View ViewBinding
        viewBetSet1 = new LGItemViewBetType(context, 112, 253, rootView.findViewById(R.id.viewBetSet1));
        // kType 112 covers areas 1, 3, 4 and 6, and kType 113 covers areas 2 and 5. Within each of
        // those groups, bType alone tells the areas apart when BaseBetSetView matches actions.
        viewBetSet1.setTitleAndRate("\u95f2\u5355", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a0.96");
        viewBetSet1.setOnClickListener(onClickListener);
        viewBetSet2 = new LGItemViewBetType(context, 113, 51, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("\u5927", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a0.54");
        viewBetSet2.setOnClickListener(onClickListener);
        viewBetSet3 = new LGItemViewBetType(context, 112, 153, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("\u5e84\u5355", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a0.96");
        viewBetSet3.setOnClickListener(onClickListener);
        viewBetSet4 = new LGItemViewBetType(context, 112, 254, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("\u95f2\u53cc", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a0.9");
        viewBetSet4.setOnClickListener(onClickListener);
        viewBetSet5 = new LGItemViewBetType(context, 113, 52, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("\u5c0f", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a1.5");
        viewBetSet5.setOnClickListener(onClickListener);
        viewBetSet6 = new LGItemViewBetType(context, 112, 154, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("\u5e84\u53cc", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a0.94");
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
