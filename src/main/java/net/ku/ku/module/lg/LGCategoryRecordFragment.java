package net.ku.ku.module.lg;

import android.os.Bundle;

/**
 * Category tab of the record screen: the same real-time / history page as the gift tab.
 */
public class LGCategoryRecordFragment extends LGGiftRecordFragment {

    public static LGCategoryRecordFragment newInstance(String param1, String param2) {
        LGCategoryRecordFragment fragment = new LGCategoryRecordFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
}
