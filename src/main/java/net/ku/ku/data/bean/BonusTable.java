/*
 * Gson maps the JSON key BonusType here, and a missing key leaves 0.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

public class BonusTable {
    @SerializedName("BonusType")
    private int BonusType = 0;

    public int getBonusType() {
        return BonusType;
    }
}
