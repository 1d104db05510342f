/*
 * Binds eight bet cells inside an already inflated layout to LGItemViewBetType wrappers, then
 * collects them in the inherited lgItemViewBetTypeList. Each cell gets a suit icon, the rate text
 * "1：2.7" and the caller's click listener, and all of this happens in the constructor. Every cell
 * passes 407 as the constructor's second argument. Only the third argument, the icon and the view
 * id differ from cell to cell.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

public class LGViewDragonTigerSet1 extends BaseBetSetView {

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
     * rootView must contain views with ids viewBetSet1 through viewBetSet8, because Android's
     * findViewById returns null for any id not found beneath it. The same listener object is
     * attached to all eight cells, so it cannot tell them apart by which listener was called.
     */
    public LGViewDragonTigerSet1(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener betTypeOnClickListener) {
        this.context = context;
        this.rootView = rootView;

        // Cells 1 to 4 use spade, heart, diamond and club in that order, with third arguments 13,
        // 12, 10 and 11. Cells 5 to 8 repeat the same icon order with 23, 22, 20 and 21. Each icon
        // therefore appears twice, and only the third argument and the view id separate the two
        // copies.
        viewBetSet1 = new LGItemViewBetType(context, 407, 13, rootView.findViewById(R.id.viewBetSet1));
        viewBetSet1.setImageAndRate(R.drawable.lg_svg_ic_spade, "1：2.7");
        viewBetSet1.setOnClickListener(betTypeOnClickListener);

        viewBetSet2 = new LGItemViewBetType(context, 407, 12, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setImageAndRate(R.drawable.lg_svg_ic_heart, "1：2.7");
        viewBetSet2.setOnClickListener(betTypeOnClickListener);

        viewBetSet3 = new LGItemViewBetType(context, 407, 10, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setImageAndRate(R.drawable.lg_svg_ic_diamond, "1：2.7");
        viewBetSet3.setOnClickListener(betTypeOnClickListener);

        viewBetSet4 = new LGItemViewBetType(context, 407, 11, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setImageAndRate(R.drawable.lg_svg_ic_club, "1：2.7");
        viewBetSet4.setOnClickListener(betTypeOnClickListener);

        viewBetSet5 = new LGItemViewBetType(context, 407, 23, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setImageAndRate(R.drawable.lg_svg_ic_spade, "1：2.7");
        viewBetSet5.setOnClickListener(betTypeOnClickListener);

        viewBetSet6 = new LGItemViewBetType(context, 407, 22, rootView.findViewById(R.id.viewBetSet6));
        viewBetSet6.setImageAndRate(R.drawable.lg_svg_ic_heart, "1：2.7");
        viewBetSet6.setOnClickListener(betTypeOnClickListener);

        viewBetSet7 = new LGItemViewBetType(context, 407, 20, rootView.findViewById(R.id.viewBetSet7));
        viewBetSet7.setImageAndRate(R.drawable.lg_svg_ic_diamond, "1：2.7");
        viewBetSet7.setOnClickListener(betTypeOnClickListener);

        viewBetSet8 = new LGItemViewBetType(context, 407, 21, rootView.findViewById(R.id.viewBetSet8));
        viewBetSet8.setImageAndRate(R.drawable.lg_svg_ic_club, "1：2.7");
        viewBetSet8.setOnClickListener(betTypeOnClickListener);

        // Cells are appended in cell-number order, so list index is the cell number minus one. For
        // example, viewBetSet5 is at index 4, after the four cells of the first icon row.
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
