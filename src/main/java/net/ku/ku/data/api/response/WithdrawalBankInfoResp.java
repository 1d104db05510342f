/*
 * Gson model for one saved withdrawal bank account: payee name and numbers, bank code, province
 * and city IDs, branch name and a Guid. It also holds two settable fields, Type and Selected,
 * which carry no annotation. Gson still maps them by name if the reply has such keys, and
 * otherwise they keep their initial values, because Gson builds the object through the default
 * constructor so the initializers run.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class WithdrawalBankInfoResp {

    @SerializedName("PayeeAccountNo")
    private String PayeeAccountNo;
    @SerializedName("PayeeAccountName")
    private String PayeeAccountName;
    @SerializedName("BankCodeID")
    private String BankCodeID;
    @SerializedName("BankProID")
    private int BankProID;
    @SerializedName("BankCityID")
    private int BankCityID;
    @SerializedName("BranchName")
    private String BranchName;
    @SerializedName("Guid")
    private String Guid;
    @SerializedName("PayeeCardNo")
    private String PayeeCardNo;
    @SerializedName("PayeeAccountNoAsterisk")
    private String PayeeAccountNoAsterisk;
    /**
     * Starts at 1, so an entry keeps type 1 unless setType or a JSON Type key replaces it.
     */
    private int Type = 1; //設定預設
    /**
     * Starts false and changes only through setSelected or a JSON Selected key.
     */
    private boolean Selected = false;

    public String getPayeeAccountNo() {
        return PayeeAccountNo;
    }

    //歸屬人
    public String getPayeeAccountName() {
        return PayeeAccountName;
    }

    //銀行編號
    public String getBankCodeID() {
        return BankCodeID;
    }

    //開戶省分
    public int getBankProID() {
        return BankProID;
    }

    //開戶縣市
    public int getBankCityID() {
        return BankCityID;
    }

    //顯示銀行地址:開戶支行
    public String getBranchName() {
        return BranchName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    //true:已選擇提款帳戶
    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public String getGuid() {
        return Guid;
    }

    //卡號
    public String getPayeeCardNo() {
        return PayeeCardNo;
    }

    //尾號
    public String getPayeeAccountNoAsterisk() {
        return PayeeAccountNoAsterisk;
    }
}
