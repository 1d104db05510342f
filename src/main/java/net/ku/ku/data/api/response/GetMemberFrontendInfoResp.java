/*
 * Holds a member's profile as the server sends it: account names, two secret values, birthday,
 * contact details, a security question, location IDs, status and flags. Gson fills each field from
 * its SerializedName key after the constructor has set the strings to "" and the integers to 0.
 * Paired getters and setters let callers read or change each value after parsing, and toString
 * renders most fields as one line. The class extends DataResp with itself as the type argument.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberFrontendInfoResp extends DataResp<GetMemberFrontendInfoResp> {
    @SerializedName("AccountID")
    private String AccountID;
    @SerializedName("AccountName")
    private String AccountName;
    @SerializedName("NickName")
    private String NickName;
    /**
     * The Java name SEC differs from the wire key "PWD", so a search for the JSON key has to look
     * at this annotation; getSEC and setSEC read and write it.
     */
    @SerializedName("PWD")
    private String SEC;
    /**
     * This flag gets no line in the constructor, so it starts false by Java default; it is read
     * with isSetWithdrawal and written with setSetWithdrawal.
     */
    @SerializedName("IsSetWithdrawal")
    private boolean IsSetWithdrawal;
    /**
     * Bound to the "WithdrawalPWD" key even though the Java name says SEC.
     */
    @SerializedName("WithdrawalPWD")
    private String WithdrawalSEC;
    @SerializedName("BirthDay")
    private String BirthDay;
    @SerializedName("Address")
    private String Address;
    @SerializedName("Email")
    private String Email;
    /**
     * QueID is an int while QueAns and QueCustomize are strings; a missing QueID stays at the
     * constructor's 0.
     */
    @SerializedName("QueID")
    private int QueID;
    @SerializedName("QueAns")
    private String QueAns;
    @SerializedName("QueCustomize")
    private String QueCustomize;
    @SerializedName("CellPhone")
    private String CellPhone;
    /**
     * CellPhone and NoMaskCellPhone are two separate server values; nothing here derives one from
     * the other, so setting one leaves the other unchanged.
     */
    @SerializedName("NoMaskCellPhone")
    private String NoMaskCellPhone;
    @SerializedName("WechatID")
    private String WechatID;
    @SerializedName("TelegramID")
    private String TelegramID;
    @SerializedName("QQID")
    private String QQID;
    /**
     * These three flags are strings, not booleans, so callers must compare their text; the
     * constructor default is "", not false.
     */
    @SerializedName("IsUseWithdrawalSecretCode")
    private String IsUseWithdrawalSecretCode;
    @SerializedName("IsReceiveSMS")
    private String IsReceiveSMS;
    @SerializedName("IsGift")
    private String IsGift;
    /**
     * Province, city and district are independent int IDs defaulting to 0; this class never checks
     * that they belong together.
     */
    @SerializedName("ProvincesID")
    private int ProvincesID;
    @SerializedName("CityID")
    private int CityID;
    @SerializedName("DistrictID")
    private int DistrictID;
    @SerializedName("MemberStatus")
    private int MemberStatus;
    /**
     * Like the phone fields, Email, MaskEmail and NoMaskEmail are kept separately, with no link
     * between them.
     */
    @SerializedName("MaskEmail")
    private String MaskEmail;
    @SerializedName("NoMaskEmail")
    private String NoMaskEmail;
    @SerializedName("WechatNickName")
    private String WechatNickName;
    /**
     * Also absent from the constructor, so it starts false.
     */
    @SerializedName("IsSpecialAccount")
    private boolean IsSpecialAccount;
    @SerializedName("PostCode")
    private String PostCode;
    @SerializedName("Locality")
    private String Locality;

    /**
     * Gson calls this no-argument constructor first, so every key absent from the JSON keeps the
     * default set here instead of null. IsSetWithdrawal and IsSpecialAccount are the only fields
     * not assigned here, and they start false anyway.
     */
    public GetMemberFrontendInfoResp() {
        AccountID = "";
        AccountName = "";
        NickName = "";
        SEC = "";
        WithdrawalSEC = "";
        BirthDay = "";
        Address = "";
        Email = "";
        QueID = 0;
        QueAns = "";
        QueCustomize = "";
        CellPhone = "";
        NoMaskCellPhone = "";
        WechatID = "";
        TelegramID = "";
        QQID = "";
        IsUseWithdrawalSecretCode = "";
        IsReceiveSMS = "";
        IsGift = "";
        ProvincesID = 0;
        CityID = 0;
        DistrictID = 0;
        MemberStatus = 0;
        MaskEmail = "";
        NoMaskEmail = "";
        WechatNickName = "";
        PostCode = "";
        Locality = "";
    }

    public boolean isSetWithdrawal() {
        return IsSetWithdrawal;
    }

    /**
     * The boolean setters drop the "Is" prefix, so these flags are written through
     * setSetWithdrawal and setSpecialAccount.
     */
    public void setSetWithdrawal(boolean setWithdrawal) {
        IsSetWithdrawal = setWithdrawal;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    public String getLocality() {
        return Locality;
    }

    public void setLocality(String locality) {
        Locality = locality;
    }

    public String getAccountID() {
        return AccountID;
    }

    /**
     * Each setter stores its argument as given, with no null or format check, so passing null
     * replaces the "" default.
     */
    public void setAccountID(String accountID) {
        AccountID = accountID;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getSEC() {
        return SEC;
    }

    public void setSEC(String sec) {
        SEC = sec;
    }

    public String getWithdrawalSEC() {
        return WithdrawalSEC;
    }

    public void setWithdrawalSEC(String withdrawalSEC) {
        WithdrawalSEC = withdrawalSEC;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public int getQueID() {
        return QueID;
    }

    public void setQueID(int queID) {
        QueID = queID;
    }

    public String getQueAns() {
        return QueAns;
    }

    public void setQueAns(String queAns) {
        QueAns = queAns;
    }

    public String getQueCustomize() {
        return QueCustomize;
    }

    public void setQueCustomize(String queCustomize) {
        QueCustomize = queCustomize;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public String getNoMaskCellPhone() {
        return NoMaskCellPhone;
    }

    public void setNoMaskCellPhone(String noMaskCellPhone) {
        NoMaskCellPhone = noMaskCellPhone;
    }

    public String getWechatID() {
        return WechatID;
    }

    public void setWechatID(String wechatID) {
        WechatID = wechatID;
    }

    public String getTelegramID() {
        return TelegramID;
    }

    public void setTelegramID(String telegramID) {
        TelegramID = telegramID;
    }

    public String getQQID() {
        return QQID;
    }

    public void setQQID(String qqID) {
        QQID = qqID;
    }

    /**
     * Returns the raw string flag; nothing here turns it into a boolean.
     */
    public String getIsUseWithdrawalSecretCode() {
        return IsUseWithdrawalSecretCode;
    }

    public void setIsUseWithdrawalSecretCode(String isUseWithdrawalSecretCode) {
        IsUseWithdrawalSecretCode = isUseWithdrawalSecretCode;
    }

    public String getIsReceiveSMS() {
        return IsReceiveSMS;
    }

    public String getIsGift() {
        return IsGift;
    }

    public void setIsReceiveSMS(String isReceiveSMS) {
        IsReceiveSMS = isReceiveSMS;
    }

    public void setIsGift(String isGift) {
        IsGift = isGift;
    }

    public int getProvincesID() {
        return ProvincesID;
    }

    public void setProvincesID(int provincesID) {
        ProvincesID = provincesID;
    }

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public int getDistrictID() {
        return DistrictID;
    }

    public void setDistrictID(int districtID) {
        DistrictID = districtID;
    }

    public int getMemberStatus() {
        return MemberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        MemberStatus = memberStatus;
    }

    public String getMaskEmail() {
        return MaskEmail;
    }

    public void setMaskEmail(String maskEmail) {
        MaskEmail = maskEmail;
    }

    public String getNoMaskEmail() {
        return NoMaskEmail;
    }

    public void setNoMaskEmail(String noMaskEmail) {
        NoMaskEmail = noMaskEmail;
    }

    public String getWechatNickName() {
        return WechatNickName;
    }

    public void setWechatNickName(String wechatNickName) {
        WechatNickName = wechatNickName;
    }

    public boolean isSpecialAccount() {
        return IsSpecialAccount;
    }

    public void setSpecialAccount(boolean specialAccount) {
        IsSpecialAccount = specialAccount;
    }

    /**
     * Builds one line by concatenation, labelling SEC and WithdrawalSEC with their wire names PWD
     * and WithdrawalPWD, so the output contains both values. Ints and booleans print as Java
     * renders them, and a null field prints as "null".
     */
    @Override
    public String toString() {
        return "GetMemberFrontendInfoResp{" +
                "AccountID='" + AccountID + '\'' +
                ", AccountName='" + AccountName + '\'' +
                ", NickName='" + NickName + '\'' +
                ", PWD='" + SEC + '\'' +
                ", WithdrawalPWD='" + WithdrawalSEC + '\'' +
                ", BirthDay='" + BirthDay + '\'' +
                ", Address='" + Address + '\'' +
                ", Email='" + Email + '\'' +
                ", QueID=" + QueID +
                ", QueAns='" + QueAns + '\'' +
                ", QueCustomize='" + QueCustomize + '\'' +
                ", CellPhone='" + CellPhone + '\'' +
                ", NoMaskCellPhone='" + NoMaskCellPhone + '\'' +
                ", WechatID='" + WechatID + '\'' +
                ", QQID='" + QQID + '\'' +
                ", IsUseWithdrawalSecretCode='" + IsUseWithdrawalSecretCode + '\'' +
                ", IsReceiveSMS='" + IsReceiveSMS + '\'' +
                ", IsGift='" + IsGift + '\'' +
                ", ProvincesID=" + ProvincesID +
                ", CityID=" + CityID +
                ", DistrictID=" + DistrictID +
                ", MemberStatus=" + MemberStatus +
                ", MaskEmail='" + MaskEmail + '\'' +
                ", NoMaskEmail='" + NoMaskEmail + '\'' +
                ", WechatNickName='" + WechatNickName + '\'' +
                ", IsSpecialAccount=" + IsSpecialAccount +
                "', PostalCode=" + PostCode +
                "', Locality=" + Locality +
                '}';
    }
}
