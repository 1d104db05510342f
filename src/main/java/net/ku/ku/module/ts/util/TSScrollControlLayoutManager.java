package net.ku.ku.module.ts.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that lays out extraLayoutSpace pixels beyond each edge of the list, so rows
 * just off screen are ready before they scroll in.
 */
public class TSScrollControlLayoutManager extends LinearLayoutManager {
    private int extraLayoutSpace = 0;

    public TSScrollControlLayoutManager(Context context) {
        super(context);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        if (this.extraLayoutSpace > 0) {
            extraLayoutSpace[0] = this.extraLayoutSpace;
            extraLayoutSpace[1] = this.extraLayoutSpace;
        } else {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        }
    }
}
