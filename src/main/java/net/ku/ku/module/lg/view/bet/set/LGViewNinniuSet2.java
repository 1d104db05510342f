/*
 * Binds four cells of the given layout as LGItemViewBetType items, alternating 三条 at 1：13 and 两对
 * at 1：10. Each cell gets the caller's click listener and is appended to the inherited
 * lgItemViewBetTypeList in cell order.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewNinniuSet2 extends BaseBetSetView {

    private View rootView;
    private Context context;

    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;

    public LGViewNinniuSet2(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // All four cells use 403 with 155, 156, 255 and 256, and pass 22 and 4 to setTitleAndRate.
        // Cells 1 and 3 share one label and rate, as do cells 2 and 4.
        viewBetSet1 = new LGItemViewBetType(context, 403, 155, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("三条", 22, 4, "1：13");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 403, 156, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("两对", 22, 4, "1：10");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 403, 255, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("三条", 22, 4, "1：13");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        viewBetSet4 = new LGItemViewBetType(context, 403, 256, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("两对", 22, 4, "1：10");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        // Index order matches cell order, so indices 0 and 2 hold the 三条 cells and indices 1 and 3
        // the 两对 cells.
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);
    }

}
