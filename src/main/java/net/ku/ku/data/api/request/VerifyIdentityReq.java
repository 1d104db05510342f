/*
 * Builds an identity-check request body through its nested Builder. The caller fixes a VerifyUsage
 * code in the Builder constructor and sets whichever of the ID card, name, country, bank account,
 * bank code, phone and two Boolean flags apply. build then copies every Builder field into a new
 * request. Values never set stay null except CountryID, which has a resource default. The request
 * itself has no setters.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class VerifyIdentityReq extends BaseReq {

    @SerializedName("VerifyUsage")
    private final Integer VerifyUsage;

    @SerializedName("Identitycard")
    private final String Identitycard;

    @SerializedName("Name")
    private final String Name;

    @SerializedName("CountryID")
    private final Integer CountryID;

    @SerializedName("BankAccount")
    private final String BankAccount;

    @SerializedName("CellPhone")
    private final String CellPhone;

    @SerializedName("IsNameFromDatabase")
    private Boolean IsNameFromDatabase;

    @SerializedName("IsExcludeProvinceID46")
    private Boolean IsExcludeProvinceID46;

    @SerializedName("BankCode")
    private String BankCode;

    /**
     * Public, so a Builder can also be passed here directly. The Builder's private fields are
     * readable here because an enclosing class can access the private members of its nested class.
     */
    public VerifyIdentityReq(Builder builder) {
        this.VerifyUsage = builder.VerifyUsage;
        this.Identitycard = builder.Identitycard;
        this.Name = builder.Name;
        this.CountryID = builder.CountryID;
        this.BankAccount = builder.BankAccount;
        this.CellPhone = builder.CellPhone;
        this.IsNameFromDatabase = builder.IsNameFromDatabase;
        this.IsExcludeProvinceID46 = builder.IsExcludeProvinceID46;
        this.BankCode = builder.BankCode;
    }


    public final static class Builder {

        private String Identitycard;

        private String Name;

        /**
         * Read from Android resources when the Builder is created, so
         * AppApplication.applicationContext must already be set at that point. setCountryID
         * overrides this default, and passing null there replaces it with null.
         */
        private Integer CountryID = AppApplication.applicationContext.getResources().getInteger(R.integer.CountryID);

        private String BankAccount;

        private String BankCode;

        private String CellPhone;

        private Boolean IsNameFromDatabase;

        private Boolean IsExcludeProvinceID46;

        /**
         * Final and set only by the Builder constructor, so each Builder is tied to one usage
         * code.
         */
        final Integer VerifyUsage;

        public Builder(Integer VerifyUsage) {
            this.VerifyUsage = VerifyUsage;
        }

        public Builder setName(String name) {
            Name = name;
            return this;
        }

        public Builder setCountryID(Integer countryID) {
            CountryID = countryID;
            return this;
        }

        public Builder setBankAccount(String bankAccount) {
            BankAccount = bankAccount;
            return this;
        }

        public Builder setCellPhone(String cellPhone) {
            CellPhone = cellPhone;
            return this;
        }

        public Builder setIdentitycard(String identitycard) {
            Identitycard = identitycard;
            return this;
        }

        public Builder setIsNameFromDatabase(Boolean isNameFromDatabase) {
            IsNameFromDatabase = isNameFromDatabase;
            return this;
        }

        public Builder setIsExcludeProvinceID46(Boolean isExcludeProvinceID46) {
            IsExcludeProvinceID46 = isExcludeProvinceID46;
            return this;
        }

        public Builder setBankCode(String bankCode) {
            BankCode = bankCode;
            return this;
        }

        public VerifyIdentityReq build() {
            return new VerifyIdentityReq(this);
        }
    }
}
