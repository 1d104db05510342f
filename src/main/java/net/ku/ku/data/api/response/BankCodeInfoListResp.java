/*
 * Holds one bank code entry, mapped by Gson: an ID, display name, abbreviation, sort key and
 * state. An instance initializer sets a default for every field, and after parsing only the state
 * and the name can be changed.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class BankCodeInfoListResp implements Comparable<BankCodeInfoListResp> {
    @SerializedName("BankCodeID")
    private String BankCodeID;

    @SerializedName("BankCodeName")
    private String BankCodeName;

    @SerializedName("Abbreviation")
    private String Abbreviation;

    @SerializedName("Sort")
    private int Sort;

    @SerializedName("State")
    private int State;

    {
        // A key missing from the JSON keeps these values; for example, an entry with no State key
        // reads back as 2 from getState.
        BankCodeID = "000";
        BankCodeName = "";
        Abbreviation = "";
        Sort = 0;
        State = 2;
    }


    @Override
    public int compareTo(BankCodeInfoListResp o) {
        return 0;
    }


    public String getBankCodeID() {
        return BankCodeID;
    }

    public String getBankCodeName() {
        return BankCodeName;
    }


    public String getAbbreviation() {
        return Abbreviation;
    }

    public int getSort() {
        return Sort;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public void setBankCodeName(String bankCodeName) {
        BankCodeName = bankCodeName;
    }
}
