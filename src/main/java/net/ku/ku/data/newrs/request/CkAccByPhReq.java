/*
 * Carries action, sendSN, time t and the phone number, each stored exactly as passed. Only sendSN
 * has a getter.
 */
package net.ku.ku.data.newrs.request;

/**
 * 驗證電話號碼有無註冊過
 */
public class CkAccByPhReq {
    private String action;// 檢查電話帳號
    private Integer sendSN;// 發送流水號
    private String t;// 時間T（yyyy-MM-dd hh:mi:ss)->進行Des加密
    private String cellPhone;// 電話->進行Des加密

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }
}
