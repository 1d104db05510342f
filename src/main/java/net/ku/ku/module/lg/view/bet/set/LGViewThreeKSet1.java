/*
 * Wraps six layout cells as LGItemViewBetType items, three labelled 赢 and three labelled 输, all at
 * rate 1：0.96. The constructor attaches the caller's listener to each cell and appends them in
 * cell order to the inherited lgItemViewBetTypeList.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewThreeKSet1 extends BaseBetSetView {

    private View rootView;
    private Context context;

    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;
    private LGItemViewBetType viewBetSet5;
    private LGItemViewBetType viewBetSet6;

    public LGViewThreeKSet1(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // 赢 cells pass 16 and 3 to setTitleAndRate and 输 cells pass 16 and 1. The second int
        // follows the label here, the same 3/1 pairing seen in LGViewNinniuSet1.
        viewBetSet1 = new LGItemViewBetType(context, 403, 155, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("赢", 16, 3, "1：0.96");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 403, 156, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("赢", 16, 3, "1：0.96");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 403, 255, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("赢", 16, 3, "1：0.96");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        // The label switches at cell 4, but the constructor's first argument only switches at cell
        // 5 (403 to 401). Cell 4 is therefore a 输 cell that still uses 403 and 256.
        viewBetSet4 = new LGItemViewBetType(context, 403, 256, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("输", 16, 1, "1：0.96");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        viewBetSet5 = new LGItemViewBetType(context, 401, 1, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("输", 16, 1, "1：0.96");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("输", 16, 1, "1：0.96");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        // Indices 0 to 2 hold the 赢 cells and indices 3 to 5 the 输 cells.
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);

        lgItemViewBetTypeList.add(viewBetSet5);
        lgItemViewBetTypeList.add(viewBetSet6);
    }

}
