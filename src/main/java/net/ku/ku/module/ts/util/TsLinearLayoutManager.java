package net.ku.ku.module.ts.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager of the TS odds lists.
 */
public class TsLinearLayoutManager extends LinearLayoutManager {

    public TsLinearLayoutManager(Context context) {
        super(context);
    }
}
