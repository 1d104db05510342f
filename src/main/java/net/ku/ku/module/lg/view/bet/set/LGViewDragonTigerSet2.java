/*
 * Wraps seven cells of an inflated layout as LGItemViewBetType items and collects them in the
 * inherited lgItemViewBetTypeList. Each item gets a title label, two ints, a rate string and the
 * shared click listener. Cells 1 to 4 use 403 with labels 龙黑, 龙红, 虎黑 and 虎红 at rate 1：0.9. Cells 5
 * to 7 use 401 with 龙, 和 and 虎.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewDragonTigerSet2 extends BaseBetSetView {

    private View rootView;
    private Context context;

    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;
    private LGItemViewBetType viewBetSet5;
    private LGItemViewBetType viewBetSet6;
    private LGItemViewBetType viewBetSet7;

    /**
     * rootView must hold views with ids viewBetSet1 through viewBetSet7, or findViewById returns
     * null for the missing ones.
     */
    public LGViewDragonTigerSet2(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // The third constructor arguments come in pairs: 155 and 156 for the 龙 cells, 255 and 256
        // for the 虎 cells.
        viewBetSet1 = new LGItemViewBetType(context, 403, 155, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("龙黑", 18, 4, "1：0.9");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 403, 156, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("龙红", 18, 4, "1：0.9");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 403, 255, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("虎黑", 18, 4, "1：0.9");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        viewBetSet4 = new LGItemViewBetType(context, 403, 256, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("虎红", 18, 4, "1：0.9");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        // The second row switches to 401 and passes 22 instead of 18 as the first int to
        // setTitleAndRate. The second int differs per cell (3, 2, 1), and 和 is the only cell with
        // rate 1：8.
        viewBetSet5 = new LGItemViewBetType(context, 401, 1, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("龙", 22, 3, "1：1");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("和", 22, 2, "1：8");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        viewBetSet7 = new LGItemViewBetType(context, 401, 2, rootView.findViewById(R.id.viewBetSet7));
        viewBetSet7.setTitleAndRate("虎", 22, 1, "1：1");
        viewBetSet7.setOnClickListener(betTypeOnClickListener);

        // Order follows cell numbers, so index 4 is 龙 (401/1), index 5 is 和 (401/3) and index 6 is
        // 虎 (401/2). The third constructor argument is therefore not ascending along the list.
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);

        lgItemViewBetTypeList.add(viewBetSet5);
        lgItemViewBetTypeList.add(viewBetSet6);
        lgItemViewBetTypeList.add(viewBetSet7);

    }

}
