/*
 * Gson model for an identity check run against a bank account's attribution, carrying the same
 * JSON keys as the identity-verification reply. Unlike that model, the counters and status here
 * are primitive ints, so a missing key reads as 0 and cannot be told apart from a real zero. Every
 * field, including those in the three nested classes, is bound by an explicit SerializedName
 * annotation, so renaming a Java field does not change the JSON key it reads. The class has only
 * getters, so its contents are fixed once parsing finishes.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

//識別銀行帳戶歸屬檢查

public class VerifyIndentityForBankAccountAttributionResp {

    @SerializedName("PhoneLocalInfo")
    private PhoneLocalInfo PhoneLocalInfo;//號碼歸屬
    @SerializedName("BankCardInfo")
    private BankCardInfo BankCardInfo;//銀行歸屬
    @SerializedName("IdCardInfo")
    private IdCardInfo IdCardInfo;//身分證
    /**
     * A primitive int, so a reply without this key reports zero failures rather than an unknown
     * count.
     */
    @SerializedName("VerifyFailCount")
    private int VerifyFailCount;
    @SerializedName("LastChanceCount")
    private int LastChanceCount;
    @SerializedName("AccountId")
    private String AccountId;
    @SerializedName("Message")
    private String Message;
    /**
     * Distinct from IdCardInfo's own VerifyIdentityStatus, which Gson fills from the nested
     * object's key.
     */
    @SerializedName("VerifyIdentityStatus")
    private int VerifyIdentityStatus;

    public String getAccountId() {
        return AccountId;
    }

    public int getVerifyIdentityStatus() {
        return VerifyIdentityStatus;
    }

    //識別歸屬
    public BankCardInfo getBankCardInfo() {
        return BankCardInfo;
    }

    //識別號碼歸屬
    public PhoneLocalInfo getPhoneLocalInfo() {
        return PhoneLocalInfo;
    }

    public IdCardInfo getIdCardInfo() {
        return IdCardInfo;
    }

    //识别失败次数
    public int getVerifyFailCount() {
        return VerifyFailCount;
    }

    public int getLastChanceCount() {
        return LastChanceCount;
    }

    public String getMessage() {
        return Message;
    }

    /**
     * Bank attribution details; ProvinceID and CityID are ints, so both read as 0 when the reply
     * omits them.
     */
    public class BankCardInfo {

        @SerializedName("BankCodeID")
        private String BankCodeID;
        @SerializedName("ProvinceName")
        private String ProvinceName;
        @SerializedName("CityName")
        private String CityName;
        @SerializedName("ProvinceID")
        private int ProvinceID;
        @SerializedName("CityID")
        private int CityID;
        @SerializedName("BankName")
        private String BankName;
        /**
         * The Java name differs from the key, so the JSON key Type fills this field and getTtoe
         * returns it; the annotation must stay if the field is renamed.
         */
        @SerializedName("Type")
        private String Ttoe;

        //銀行編號
        public String getBankCodeID() {
            return BankCodeID;
        }

        //支行地址:開戶行省分名稱
        public String getProvinceName() {
            return ProvinceName;
        }

        //支行地址:市區名稱
        public String getCityName() {
            return CityName;
        }

        //支行地址:開戶行省分編號
        public int getProvinceID() {
            return ProvinceID;
        }

        //支行地址:開戶行市區編號
        public int getCityID() {
            return CityID;
        }

        //銀行名稱
        public String getBankName() {
            return BankName;
        }

        //卡別
        public String getTtoe() {
            return Ttoe;
        }
    }

    /**
     * Phone-number attribution, with each field bound to its JSON key through annotations.
     */
    public class PhoneLocalInfo {

        @SerializedName("Cardtype")
        private String Cardtype;
        @SerializedName("Company")
        private String Company;
        @SerializedName("Province")
        private String Province;
        @SerializedName("City")
        private String City;
        @SerializedName("Shouji")
        private String Shouji;
        @SerializedName("Areacode")
        private String Areacode;

        public String getCardtype() {
            return Cardtype;
        }

        public String getCompany() {
            return Company;
        }

        public String getProvince() {
            return Province;
        }

        public String getCity() {
            return City;
        }

        public String getShouji() {
            return Shouji;
        }

        public String getAreacode() {
            return Areacode;
        }
    }

    /**
     * ID-card result; its status defaults to 0 when absent and is independent of the outer
     * VerifyIdentityStatus.
     */
    public class IdCardInfo {

        @SerializedName("VerifyIdentityStatus")
        private int VerifyIdentityStatus;
        @SerializedName("Sex")
        private String Sex;
        @SerializedName("BirthDay")
        private String BirthDay;
        @SerializedName("ResidentAddress")
        private String ResidentAddress;

        public int getVerifyIdentityStatus() {
            return VerifyIdentityStatus;
        }

        public String getSex() {
            return Sex;
        }

        public String getBirthDay() {
            return BirthDay;
        }

        public String getResidentAddress() {
            return ResidentAddress;
        }
    }
}
