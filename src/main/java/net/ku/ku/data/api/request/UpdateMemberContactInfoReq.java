/*
 * Collects a member's contact profile into one Gson request body. This covers the nickname, two
 * flag strings, region IDs, address, messaging IDs, email, locality, postcode and a list of
 * ModifyContent entries. Everything is supplied at once through the fifteen-argument constructor.
 * The class has no setters, and its getters only read the stored values back.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateMemberContactInfoReq extends BaseReq {

    @SerializedName("NickName")
    private String NickName;

    /**
     * Kept as a String rather than a boolean, as IsGift is, so the caller chooses the exact text
     * that is sent.
     */
    @SerializedName("IsReceiveSMS")
    private String IsReceiveSMS;

    @SerializedName("IsGift")
    private String IsGift;

    @SerializedName("ProvincesID")
    private String ProvincesID;

    @SerializedName("CityID")
    private String CityID;

    @SerializedName("DistrictID")
    private String DistrictID;

    @SerializedName("Address")
    private String Address;

    @SerializedName("WechatID")
    private String WechatID;

    @SerializedName("TelegramID")
    private String TelegramID;

    @SerializedName("QQID")
    private String QQID;

    @SerializedName("VerifyUseWithdrawalPWD")
    private String VerifyUseWithdrawalPWD;

    @SerializedName("Email")
    private String Email;

    /**
     * The Java field name is plural but the JSON key is the singular ModifyContent. The caller's
     * list reference is stored, so changes made to that list before serialization show up in the
     * body.
     */
    @SerializedName("ModifyContent")
    private List<ModifyContent> ModifyContents;

    @SerializedName("Locality")
    private String Locality;

    public String getLocality() {
        return Locality;
    }

    /**
     * Reads PostalCode, which is declared just below. Java lets a method use a field declared
     * later in the class.
     */
    public String getPostalCode() {
        return PostalCode;
    }

    /**
     * Serialized as PostCode, so the JSON key matches neither the field name nor the getter name.
     */
    @SerializedName("PostCode")
    private String PostalCode;

    /**
     * Arguments map in order onto the fields, and all of them except modifyContents are Strings.
     * Swapping two adjacent string arguments still compiles but sends the wrong values.
     */
    public UpdateMemberContactInfoReq(String nickName,
                                      String isReceiveSMS,
                                      String isGift,
                                      String provincesID,
                                      String cityID,
                                      String districtID,
                                      String address,
                                      String wechatID,
                                      String telegramID,
                                      String qqID,
                                      String verifyUseWithdrawalPWD,
                                      String email,
                                      List<ModifyContent> modifyContents,
                                      String locality,
                                      String postalCode) {
        NickName = nickName;
        IsReceiveSMS = isReceiveSMS;
        IsGift = isGift;
        ProvincesID = provincesID;
        CityID = cityID;
        DistrictID = districtID;
        Address = address;
        WechatID = wechatID;
        TelegramID = telegramID;
        QQID = qqID;
        VerifyUseWithdrawalPWD = verifyUseWithdrawalPWD;
        Email = email;
        ModifyContents = modifyContents;
        Locality = locality;
        PostalCode = postalCode;
    }


    public String getNickName() {
        return NickName;
    }

    public String getIsReceiveSMS() {
        return IsReceiveSMS;
    }

    public String getIsGift() {
        return IsGift;
    }

    public String getProvincesID() {
        return ProvincesID;
    }

    public String getCityID() {
        return CityID;
    }

    public String getDistrictID() {
        return DistrictID;
    }

    public String getAddress() {
        return Address;
    }

    public String getWechatID() {
        return WechatID;
    }

    public String getTelegramID() {
        return TelegramID;
    }

    public String getQQID() {
        return QQID;
    }

    public String getVerifyUseWithdrawalPWD() {
        return VerifyUseWithdrawalPWD;
    }

    public String getEmail() {
        return Email;
    }

}
