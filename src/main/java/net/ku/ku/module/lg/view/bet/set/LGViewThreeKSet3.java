/*
 * Builds the twelve bet-option items of one betting panel from an already inflated layout. The
 * constructor finds each child view by ID and wraps it in an LGItemViewBetType with two numeric
 * codes. It gives each item a title, the values 12 and 4 and a rate label, and attaches the one
 * shared click listener. Finally it appends every item to lgItemViewBetTypeList, which comes from
 * BaseBetSetView.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewThreeKSet3 extends BaseBetSetView {

    private Context context;
    private View rootView;

    /**
     * Each field maps to one layout slot: viewBetSet1 through viewBetSet12 hold the views found
     * under R.id.viewBetSet1 through R.id.viewBetSet12.
     */
    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;
    private LGItemViewBetType viewBetSet5;
    private LGItemViewBetType viewBetSet6;
    private LGItemViewBetType viewBetSet7;
    private LGItemViewBetType viewBetSet8;
    private LGItemViewBetType viewBetSet9;
    private LGItemViewBetType viewBetSet10;
    private LGItemViewBetType viewBetSet11;
    private LGItemViewBetType viewBetSet12;

    /**
     * The given view must already contain all twelve viewBetSet IDs, because each findViewById
     * result goes straight into an LGItemViewBetType. A single betTypeOnClickListener instance is
     * attached to all twelve items.
     */
    public LGViewThreeKSet3(Context context, View view, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = view;

        // The first two integers are the item's codes. Items 1 to 4 use 403 with a different
        // second code each, and items 5 to 12 use 401.
        viewBetSet1 = new LGItemViewBetType(context, 403, 155, view.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("庄家三公", 12, 4, "1：8");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 403, 156, view.findViewById(R.id.viewBetSet2));
        // This is the only item whose rate label is more than a bare ratio. The text is passed
        // through unchanged.
        viewBetSet2.setTitleAndRate("庄家对子以上", 12, 4, "最高1：40");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 403, 255, view.findViewById(R.id.viewBetSet3));
        // From this item through viewBetSet12, the titles are the single digits 0 to 9, one per
        // item in order. All of them carry the rate label 1：8.
        viewBetSet3.setTitleAndRate("0", 12, 4, "1：8");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        viewBetSet4 = new LGItemViewBetType(context, 403, 256, view.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("1", 12, 4, "1：8");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        viewBetSet5 = new LGItemViewBetType(context, 401, 1, view.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("2", 12, 4, "1：8");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("3", 12, 4, "1：8");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        viewBetSet7 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet7));
        viewBetSet7.setTitleAndRate("4", 12, 4, "1：8");
        viewBetSet7.setOnClickListener(betTypeOnClickListener);

        viewBetSet8 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet8));
        viewBetSet8.setTitleAndRate("5", 12, 4, "1：8");
        viewBetSet8.setOnClickListener(betTypeOnClickListener);

        viewBetSet9 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet9));
        viewBetSet9.setTitleAndRate("6", 12, 4, "1：8");
        viewBetSet9.setOnClickListener(betTypeOnClickListener);

        viewBetSet10 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet10));
        viewBetSet10.setTitleAndRate("7", 12, 4, "1：8");
        viewBetSet10.setOnClickListener(betTypeOnClickListener);

        viewBetSet11 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet11));
        viewBetSet11.setTitleAndRate("8", 12, 4, "1：8");
        viewBetSet11.setOnClickListener(betTypeOnClickListener);

        viewBetSet12 = new LGItemViewBetType(context, 401, 3, view.findViewById(R.id.viewBetSet12));
        viewBetSet12.setTitleAndRate("9", 12, 4, "1：8");
        viewBetSet12.setOnClickListener(betTypeOnClickListener);

        // Items are appended in slot order, viewBetSet1 first and viewBetSet12 last, so the list's
        // order follows the layout IDs.
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);
        lgItemViewBetTypeList.add(viewBetSet5);
        lgItemViewBetTypeList.add(viewBetSet6);
        lgItemViewBetTypeList.add(viewBetSet7);
        lgItemViewBetTypeList.add(viewBetSet8);
        lgItemViewBetTypeList.add(viewBetSet9);
        lgItemViewBetTypeList.add(viewBetSet10);
        lgItemViewBetTypeList.add(viewBetSet11);
        lgItemViewBetTypeList.add(viewBetSet12);
    }
}
