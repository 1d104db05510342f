/*
 * Wraps eight layout cells as LGItemViewBetType items, labelled 翻倍 in cells 1 to 4 and 平倍 in cells
 * 5 to 8. Every cell has rate 1：0.96, the same first setTitleAndRate int of 14, and the caller's
 * listener. The cells are then appended to the inherited lgItemViewBetTypeList. Within each label
 * group the second int alternates 3, 1, 3, 1, and it is the only setTitleAndRate argument that
 * differs between neighbouring cells.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewNinniuSet1 extends BaseBetSetView {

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

    /**
     * rootView must contain ids viewBetSet1 through viewBetSet8, since findViewById returns null
     * for a missing one.
     */
    public LGViewNinniuSet1(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // The first four cells use 403 with third arguments 155, 156, 255 and 256. These are the
        // same numbers LGViewDragonTigerSet2 passes to its first four cells.
        viewBetSet1 = new LGItemViewBetType(context, 403, 155, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setTitleAndRate("翻倍", 14, 3, "1：0.96");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 403, 156, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("翻倍", 14, 1, "1：0.96");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 403, 255, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("翻倍", 14, 3, "1：0.96");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        viewBetSet4 = new LGItemViewBetType(context, 403, 256, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("翻倍", 14, 1, "1：0.96");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        // From cell 5 on, the cells switch to 401 with third arguments 1, 3, 2 and 2. The last two
        // both pass 401 and 2, so only their view ids and the alternating 3/1 argument set them
        // apart.
        viewBetSet5 = new LGItemViewBetType(context, 401, 1, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("平倍", 14, 3, "1：0.96");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 401, 3, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setTitleAndRate("平倍", 14, 1, "1：0.96");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        viewBetSet7 = new LGItemViewBetType(context, 401, 2, rootView.findViewById(R.id.viewBetSet7));
        viewBetSet7.setTitleAndRate("平倍", 14, 3, "1：0.96");
        viewBetSet7.setOnClickListener(betTypeOnClickListener);

        viewBetSet8 = new LGItemViewBetType(context, 401, 2, rootView.findViewById(R.id.viewBetSet8));
        viewBetSet8.setTitleAndRate("平倍", 14, 1, "1：0.96");
        viewBetSet8.setOnClickListener(betTypeOnClickListener);

        // Order matches cell numbers, so indices 0 to 3 hold the 翻倍 cells and indices 4 to 7 the
        // 平倍 cells.
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);

        lgItemViewBetTypeList.add(viewBetSet5);
        lgItemViewBetTypeList.add(viewBetSet6);
        lgItemViewBetTypeList.add(viewBetSet7);
        lgItemViewBetTypeList.add(viewBetSet8);
    }
}
