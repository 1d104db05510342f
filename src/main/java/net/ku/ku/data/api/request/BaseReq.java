/*
 * Parent of several request bodies; it holds only a LanguageCode, given at construction or set
 * later.
 */
package net.ku.ku.data.api.request;

public class BaseReq {
    private String LanguageCode;

    public BaseReq() {
    }

    public BaseReq(String languageCode) {
        LanguageCode = languageCode;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }
}
