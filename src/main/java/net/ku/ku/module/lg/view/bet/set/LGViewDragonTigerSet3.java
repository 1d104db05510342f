/*
 * Sets up nine LGItemViewBetType cells for the given layout, split between two first-argument
 * groups, 112 and 113. Some cells also get a range subtitle through setSubTitle, called after the
 * title and rate are set. Every cell receives the same click listener and is appended to the
 * inherited lgItemViewBetTypeList in cell order. Rates follow the title: 对子 is 最高1：20, 单 and 大 are
 * 1：0.75, and 双 and 小 are 1：1.05.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewDragonTigerSet3 extends BaseBetSetView {

    private View rootView;
    private Context context;

    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;
    private LGItemViewBetType viewBetSet5;
    private LGItemViewBetType viewBetSet6;
    private LGItemViewBetType viewBetSet7;
    private LGItemViewBetType viewBetSet8;
    private LGItemViewBetType viewBetSet9;

    /**
     * rootView must contain ids viewBetSet1 through viewBetSet9. All nine calls to setTitleAndRate
     * pass the same ints, 14 and 4.
     */
    public LGViewDragonTigerSet3(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // Cell 1 is the only one whose rate string starts with 最高 rather than being a bare ratio.
        viewBetSet1 = new LGItemViewBetType(context, 112, 253, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("龙虎对子", 14, 4, "最高1：20");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 113, 51, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("龙单", 14, 4, "1：0.75");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        // Only the 大 and 小 cells call setSubTitle. The two ranges, (7-13) and (1-6), together
        // cover 1 to 13 with no overlap.
        viewBetSet3 = new LGItemViewBetType(context, 112, 153, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("龙大", 14, 4, "1：0.75");
        viewBetSet3.setSubTitle("(7-13)");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        viewBetSet4 = new LGItemViewBetType(context, 112, 254, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("虎单", 14, 4, "1：0.75");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        viewBetSet5 = new LGItemViewBetType(context, 113, 52, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("虎大", 14, 4, "1：0.75");
        viewBetSet5.setSubTitle("(7-13)");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 112, 154, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("龙双", 14, 4, "1：1.05");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        // Cells 6 through 9 all pass 112 and 154 to the constructor. Those two ints are the same
        // for the 双 and 小 cells, and only view id, title and subtitle differ.
        viewBetSet7 = new LGItemViewBetType(context, 112, 154, rootView.findViewById(R.id.viewBetSet7));
        viewBetSet7.setTitleAndRate("龙小", 14, 4, "1：1.05");
        viewBetSet7.setSubTitle("(1-6)");
        viewBetSet7.setOnClickListener(betTypeOnClickListener);

        viewBetSet8 = new LGItemViewBetType(context, 112, 154, rootView.findViewById(R.id.viewBetSet8));
        viewBetSet8.setTitleAndRate("虎双", 14, 4, "1：1.05");
        viewBetSet8.setOnClickListener(betTypeOnClickListener);

        viewBetSet9 = new LGItemViewBetType(context, 112, 154, rootView.findViewById(R.id.viewBetSet9));
        viewBetSet9.setTitleAndRate("虎小", 14, 4, "1：1.05");
        viewBetSet9.setSubTitle("(1-6)");
        viewBetSet9.setOnClickListener(betTypeOnClickListener);

        // List position is the cell number minus one, so viewBetSet7 (龙小) sits at index 6 and
        // viewBetSet9 (虎小) at index 8.
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);
        lgItemViewBetTypeList.add(viewBetSet5);
        lgItemViewBetTypeList.add(viewBetSet6);
        lgItemViewBetTypeList.add(viewBetSet7);
        lgItemViewBetTypeList.add(viewBetSet8);
        lgItemViewBetTypeList.add(viewBetSet9);

    }

}
