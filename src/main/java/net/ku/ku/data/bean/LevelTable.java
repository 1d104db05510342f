/*
 * Gson maps the JSON key LevelType here, and a missing key leaves 0.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

public class LevelTable {
    @SerializedName("LevelType")
    private int LevelType = 0;


    public int getLevelType() {
        return LevelType;
    }

}
