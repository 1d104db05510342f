/*
 * Gson model for an identity-verification reply: the account ID, a message, three counters and
 * three nested lookup results for phone, bank card and ID card. All values come only from parsing,
 * since the class has getters and no setters. The counters are boxed Integers, so a key missing
 * from the JSON leaves null rather than 0 and callers must unbox with care. The nested models
 * carry no annotations and rely on Gson matching their field names to JSON keys exactly, including
 * capitalisation such as Areacode and Cardtype.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class VerifyIdentityResp extends DataResp<VerifyIdentityResp> {

    @SerializedName("AccountId")
    private String AccountId;
    @SerializedName("PhoneLocalInfo")
    private PhoneLocalResultModel PhoneLocalInfo;
    @SerializedName("BankCardInfo")
    private BankCardInfoResultModel BankCardInfo;
    @SerializedName("IdCardInfo")
    private IdCardInfoResultModel IdCardInfo;
    @SerializedName("Message")
    private String Message;
    /**
     * Boxed, so an absent VerifyFailCount yields null; unboxing it directly into an int would
     * throw a NullPointerException.
     */
    @SerializedName("VerifyFailCount")
    private Integer VerifyFailCount;
    @SerializedName("LastChanceCount")
    private Integer LastChanceCount;
    @SerializedName("VerifyIdentityStatus")
    private Integer VerifyIdentityStatus;

    public String getAccountId() {
        return AccountId;
    }

    public PhoneLocalResultModel getPhoneLocalInfo() {
        return PhoneLocalInfo;
    }

    public BankCardInfoResultModel getBankCardInfo() {
        return BankCardInfo;
    }

    public IdCardInfoResultModel getIdCardInfo() {
        return IdCardInfo;
    }

    public String getMessage() {
        return Message;
    }

    public Integer getVerifyFailCount() {
        return VerifyFailCount;
    }

    public Integer getLastChanceCount() {
        return LastChanceCount;
    }

    public Integer getVerifyIdentityStatus() {
        return VerifyIdentityStatus;
    }

    /**
     * Prints fields in alphabetical order; the three nested models do not override toString, so
     * they appear as Object's default class name and hash.
     */
    @Override
    public String toString() {
        return "VerifyIdentityResp{" +
            "AccountId='" + AccountId + '\'' +
            ", BankCardInfo=" + BankCardInfo +
            ", IdCardInfo=" + IdCardInfo +
            ", LastChanceCount=" + LastChanceCount +
            ", Message='" + Message + '\'' +
            ", PhoneLocalInfo=" + PhoneLocalInfo +
            ", VerifyFailCount=" + VerifyFailCount +
            ", VerifyIdentityStatus=" + VerifyIdentityStatus +
            '}';
    }

    /**
     * Phone-number lookup fields, bound by Gson to JSON keys spelled exactly as these field names,
     * since there are no annotations.
     */
    public class PhoneLocalResultModel {

        private String Areacode;
        private String Cardtype;
        private String City;
        private String Company;
        private String Province;
        private String Shouji;

        public String getAreacode() {
            return Areacode;
        }

        public String getCardtype() {
            return Cardtype;
        }

        public String getCity() {
            return City;
        }

        public String getCompany() {
            return Company;
        }

        public String getProvince() {
            return Province;
        }

        public String getShouji() {
            return Shouji;
        }
    }

    /**
     * Carries its own VerifyIdentityStatus, parsed separately from the top-level field of the same
     * name, so the two can differ.
     */
    public class IdCardInfoResultModel {

        private String BirthDay;
        private String ResidentAddress;
        private String Sex;
        private Integer VerifyIdentityStatus;

        public String getBirthDay() {
            return BirthDay;
        }

        public String getResidentAddress() {
            return ResidentAddress;
        }

        public String getSex() {
            return Sex;
        }

        public Integer getVerifyIdentityStatus() {
            return VerifyIdentityStatus;
        }
    }

    /**
     * Bank-card lookup; CityID and ProvinceID are boxed and stay null when their keys are missing.
     */
    public class BankCardInfoResultModel {

        private String BankCodeID;
        private String BankName;
        private Integer CityID;
        private String CityName;
        private Integer ProvinceID;
        private String ProvinceName;
        private String Type;

        public String getBankCodeID() {
            return BankCodeID;
        }

        public String getBankName() {
            return BankName;
        }

        public Integer getCityID() {
            return CityID;
        }

        public String getCityName() {
            return CityName;
        }

        public Integer getProvinceID() {
            return ProvinceID;
        }

        public String getProvinceName() {
            return ProvinceName;
        }

        public String getType() {
            return Type;
        }
    }
}
