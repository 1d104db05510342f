/*
 * Gson maps one cash-flow entry into this record: type codes, a daily limit and count, an open
 * flag and a backend description, all read-only through getters. Because the class has a default
 * constructor, fields keep their initial values (0, or an empty description) when the JSON omits a
 * key.
 */
package net.ku.ku.data.bean;

import com.google.gson.annotations.SerializedName;

public class DepositStatus {

    @SerializedName("CashFlowType")
    private int CashFlowType = 0;

    @SerializedName("FunctionType")
    private int FunctionType = 0;

    @SerializedName("ActionType")
    private int ActionType = 0;

    @SerializedName("Daylimit")
    private double Daylimit = 0;

    @SerializedName("DayCount")
    private int DayCount = 0;

    @SerializedName("IsOpen") // false:0, true:1
    private int IsOpen = 0;

    @SerializedName("Description_Backend")
    private String Description_Backend = "";

    public int getCashFlowType() {
        return CashFlowType;
    }

    public int getFunctionType() {
        return FunctionType;
    }

    public int getActionType() {
        return ActionType;
    }

    public double getDaylimit() {
        return Daylimit;
    }

    public int getDayCount() {
        return DayCount;
    }

    public int getIsOpen() {
        return IsOpen;
    }

    public String getDescription_Backend() {
        return Description_Backend;
    }
}
