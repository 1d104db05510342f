/*
 * Carries the deposit bonus settings response as three arrays, DepositTable, BonusTable and
 * LevelTable, plus a Code. The arrays stay null when their key is absent, Code starts at 0, and
 * each getter returns the array itself rather than a copy.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.data.bean.DepositTable;

public class GetDepositBounsSettingAllResp {

    @SerializedName("DepositTable")
    private DepositTable [] DepositTable;

    public net.ku.ku.data.bean.DepositTable[] getDepositTable() {
        return DepositTable;
    }

    public net.ku.ku.data.bean.BonusTable[] getBonusTable() {
        return BonusTable;
    }

    public net.ku.ku.data.bean.LevelTable[] getLevelTable() {
        return LevelTable;
    }

    public int getCode() {
        return Code;
    }

    @SerializedName("BonusTable")
    private net.ku.ku.data.bean.BonusTable [] BonusTable;

    @SerializedName("LevelTable")
    private net.ku.ku.data.bean.LevelTable [] LevelTable;

    @SerializedName("Code")
    private int Code = 0;


}
