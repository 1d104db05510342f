/*
 * Wraps nine layout cells in three label groups of three: 和 at 1：8, 三公 at 1：16 and 对子以上 at 最高1：40.
 * Each cell gets the caller's listener and is appended in cell order to the inherited
 * lgItemViewBetTypeList. Every setTitleAndRate call uses 12 as its first int. The second int is 2
 * for 和 and 4 for every other cell.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewThreeKSet2 extends BaseBetSetView {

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
     * rootView must hold ids viewBetSet1 through viewBetSet9, or findViewById returns null for the
     * missing ones.
     */
    public LGViewThreeKSet2(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // Cells 1 to 4 use 403 with 155, 156, 255 and 256. These match the first four cells of
        // LGViewNinniuSet1 and LGViewThreeKSet1.
        viewBetSet1 = new LGItemViewBetType(context, 403, 155, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("和", 12, 2, "1：8");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 403, 156, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("和", 12, 2, "1：8");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 403, 255, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("和", 12, 2, "1：8");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        // As in LGViewThreeKSet1, the label groups and the 403/401 split do not line up. Cell 4
        // starts the 三公 group while still using 403.
        viewBetSet4 = new LGItemViewBetType(context, 403, 256, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("三公", 12, 4, "1：16");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        viewBetSet5 = new LGItemViewBetType(context, 401, 1, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("三公", 12, 4, "1：16");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("三公", 12, 4, "1：16");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        // Cells 6 to 9 all pass 401 and 3. Across the 三公/对子以上 boundary, these cells differ only by
        // view id, label and rate.
        viewBetSet7 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet7));
        viewBetSet7.setTitleAndRate("对子以上", 12, 4, "最高1：40");
        viewBetSet7.setOnClickListener(betTypeOnClickListener);

        viewBetSet8 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet8));
        viewBetSet8.setTitleAndRate("对子以上", 12, 4, "最高1：40");
        viewBetSet8.setOnClickListener(betTypeOnClickListener);

        viewBetSet9 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet9));
        viewBetSet9.setTitleAndRate("对子以上", 12, 4, "最高1：40");
        viewBetSet9.setOnClickListener(betTypeOnClickListener);

        // List index is the cell number minus one. Indices 0 to 2 are 和, 3 to 5 are 三公 and 6 to 8
        // are 对子以上.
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
