/*
 * Request body for sending an SMS verification code. It gathers the action, time t, member IDs,
 * phone number, usage, SMS type, language, a random-code flag and idyKey. Callers fill it through
 * setters, and no encryption happens in this class: each setter stores exactly the value it is
 * given.
 */
package net.ku.ku.data.newrs.request;

public class CaptchaReq {
    private Integer sendSN;
    private String action;// 客戶端發出行為
    private String t;// 時間T（yyyy - MM - dd hh:mi:ss)->進行Des加密
    private String uid;// 會員ID->進行Des加密
    private String accountID;// 會員ID->進行Des加密
    private String cellPhone;// 會員電話號碼->進行Des加密
    private Integer verifyUsage;// 客戶端發送簡訊對象的類型
    private Integer smsVerifyType;
    private Integer lang;// 語系
    /**
     * A boxed Boolean, so it stays null rather than false when never set. Its accessors are
     * setRandom and getRandom, not isRandom.
     */
    private Boolean isRandom;// 是否開啟隨機碼
    private String idyKey;


    public void setAction(String action) {
        this.action = action;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setRandom(Boolean random) {
        isRandom = random;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    // Getters beside the setters, so that Kotlin callers can use the property form.
    public String getAction() { return action; }
    public String getT() { return t; }
    public String getUid() { return uid; }
    public String getAccountID() { return accountID; }
    public String getCellPhone() { return cellPhone; }
    public Integer getVerifyUsage() { return verifyUsage; }
    public Integer getSmsVerifyType() { return smsVerifyType; }
    public Integer getLang() { return lang; }
    /**
     * A Kotlin caller sees this getter together with setRandom as the property random.
     */
    public Boolean getRandom() { return isRandom; }

    public void setT(String t) {
        this.t = t;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVerifyUsage(Integer verifyUsage) {
        this.verifyUsage = verifyUsage;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setSmsVerifyType(Integer smsVerifyType) {
        this.smsVerifyType = smsVerifyType;
    }

    /**
     * idyKey is the one field with a setter and no getter.
     */
    public void setIdyKey(String idyKey) {
        this.idyKey = idyKey;
    }
}
