/*
 * Lazily created singleton that holds the current TSMainActivity so other code can close it.
 * closeTS asks the activity to close, then cancel clears both the activity and the singleton, so
 * the next getInstance returns a fresh, empty manager.
 */
package net.ku.ku.module.ts.util;

import net.ku.ku.module.ts.TSMainActivity;

public class TSActivityManager {
    private static TSActivityManager manager;
    private TSMainActivity activity;

    private TSActivityManager() {
    }

    public static TSActivityManager getInstance() {
        if (manager == null) {
            manager = new TSActivityManager();
        }
        return manager;
    }

    public void cancel() {
        activity = null;
        manager = null;
    }

    public void setTSActivity(TSMainActivity activity) {
        this.activity = activity;
    }

    public void closeTS() {
        if (activity != null) {
            activity.closeTSFromLG();
        }
        cancel();
    }
}
