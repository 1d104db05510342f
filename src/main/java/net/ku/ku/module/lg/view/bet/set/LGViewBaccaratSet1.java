/*
 * Builds a five-area betting layout on top of BaseBetSetView. The constructor wraps each
 * viewBetSet view under rootView in an LGItemViewBetType with a fixed kType and bType pair. It
 * sets each area's title, size, color and rate text and attaches the shared click listener. Each
 * area is then added to lgItemViewBetTypeList, so the base class's undo, repeat, clear and lock
 * calls reach it.
 */
package net.ku.ku.module.lg.view.bet.set;

import android.content.Context;
import android.view.View;

import net.ku.ku.R;

/**
 * LG 百家樂下注區
 */
public class LGViewBaccaratSet1 extends BaseBetSetView {
    //元件
    private Context context;
    private View rootView;
    private LGItemViewBetType viewBetSet1;
    private LGItemViewBetType viewBetSet2;
    private LGItemViewBetType viewBetSet3;
    private LGItemViewBetType viewBetSet4;
    private LGItemViewBetType viewBetSet5;

    /**
     * rootView must contain views with ids viewBetSet1 to viewBetSet5, since each one becomes the
     * root in which an LGItemViewBetType looks up its child views.
     */
    public LGViewBaccaratSet1(Context context, View rootView, LGItemViewBetType.BetTypeOnClickListener onClickListener) {
        this.context = context;
        this.rootView = rootView;
        //View ViewBinding
        viewBetSet1 = new LGItemViewBetType(context, 117, 222, rootView.findViewById(R.id.viewBetSet1));
        // Each area gets a distinct kType and bType pair, which is how BaseBetSetView finds it for
        // bet actions. The first two areas use size 18 in gray; the other three use size 22 in
        // blue, green and blue.
        viewBetSet1.setTitleAndRate("\u95f2\u5bf9", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a11");
        viewBetSet1.setOnClickListener(onClickListener);
        viewBetSet2 = new LGItemViewBetType(context, 117, 111, rootView.findViewById(R.id.viewBetSet2));
        viewBetSet2.setTitleAndRate("\u5e84\u5bf9", 18, LGItemViewBetType.COLOR_TYPE_GRAY, "1\uff1a11");
        viewBetSet2.setOnClickListener(onClickListener);
        viewBetSet3 = new LGItemViewBetType(context, 111, 2, rootView.findViewById(R.id.viewBetSet3));
        viewBetSet3.setTitleAndRate("\u95f2", 22, LGItemViewBetType.COLOR_TYPE_BLUE, "1\uff1a1");
        viewBetSet3.setOnClickListener(onClickListener);
        viewBetSet4 = new LGItemViewBetType(context, 115, 3, rootView.findViewById(R.id.viewBetSet4));
        viewBetSet4.setTitleAndRate("\u548c", 22, LGItemViewBetType.COLOR_TYPE_GREEN, "1\uff1a8");
        viewBetSet4.setOnClickListener(onClickListener);
        viewBetSet5 = new LGItemViewBetType(context, 111, 1, rootView.findViewById(R.id.viewBetSet5));
        viewBetSet5.setTitleAndRate("\u5e84", 22, LGItemViewBetType.COLOR_TYPE_BLUE, "1\uff1a0.95");
        viewBetSet5.setOnClickListener(onClickListener);
        //init data
        lgItemViewBetTypeList.add(viewBetSet1);
        lgItemViewBetTypeList.add(viewBetSet2);
        lgItemViewBetTypeList.add(viewBetSet3);
        lgItemViewBetTypeList.add(viewBetSet4);
        lgItemViewBetTypeList.add(viewBetSet5);
    }
}
