/*
 * Request body with a country ID and a language code, which Gson writes under the keys CountryID
 * and LanguageCode; the constructor sets both, and the getters and setters read and replace them.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class BankCodeInfoListReq {
    @SerializedName("CountryID")
    private int CountryID;
    @SerializedName("LanguageCode")
    private String LanguageCode;

    public BankCodeInfoListReq(int countryID, String languageCode) {
        CountryID = countryID;
        LanguageCode = languageCode;
    }

    public int getCountryID() {
        return CountryID;
    }

    public void setCountryID(int countryID) {
        CountryID = countryID;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }
}
