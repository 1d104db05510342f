/*
 * Request body that asks for bulletins in a list of categories in one language. NewsLocation
 * starts at 1 and has no setter, so every instance sends 1.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BulletinReq {

    /**
     * These category numbers are static but not final, so assigning to one changes the value every
     * caller sees.
     */
    public static int CATEGORY_WEB_BANK = 8;
    public static int CATEGORY_WITHDRAW = 9;
    public static int CATEGORY_CREDIT_CARD = 10;

    @SerializedName("LanguageCode")
    private String LanguageCode;
    @SerializedName("NewsLocation")
    private int NewsLocation = 1;
    @SerializedName("NewsCategorys")
    private List<Integer> NewsCategorys;

    public BulletinReq(List<Integer> bulletinTypeList, String languageCode) {
        NewsCategorys = bulletinTypeList;
        LanguageCode = languageCode;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public List<Integer> getNewsCategory() { return NewsCategorys; };
}
