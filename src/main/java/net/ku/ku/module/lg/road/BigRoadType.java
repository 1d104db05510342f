package net.ku.ku.module.lg.road;

import android.graphics.Color;

/**
 * Maps a baccarat result to its big-road group (1 tie, 2 red, 3 blue, -1 none) and a group to the
 * colour its lines are drawn in.
 */
public class BigRoadType {
    public static final int RESULT_BANKER = 1;
    public static final int RESULT_PLAYER = 2;
    public static final int RESULT_TIE = 3;

    public static int group(int result) {
        switch (result) {
            case RESULT_TIE:
                return 1;
            case RESULT_BANKER:
                return 2;
            case RESULT_PLAYER:
                return 3;
            default:
                return -1;
        }
    }

    public static int groupColor(int group) {
        switch (group) {
            case 1:
                return Color.GREEN;
            case 2:
                return Color.RED;
            case 3:
                return Color.BLUE;
            default:
                return Color.TRANSPARENT;
        }
    }
}
