/*
 * Holds the redirect URLs for entering a game, a speed-check flag and a check list, each with a
 * getter and a setter.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetForwardGameUrlResp {

    @SerializedName("RedirectUrls")
    private String[] RedirectUrls;

    /**
     * False when the key is absent. The two arrays stay null in that case.
     */
    @SerializedName("IsCheckingSpeed")
    private boolean IsCheckingSpeed;

    @SerializedName("CheckList")
    private String[] CheckList;

    public String[] getRedirectUrls() {
        return RedirectUrls;
    }

    public void setRedirectUrls(String[] redirectUrls) {
        RedirectUrls = redirectUrls;
    }

    public boolean isCheckingSpeed() {
        return IsCheckingSpeed;
    }

    public void setCheckingSpeed(boolean checkingSpeed) {
        IsCheckingSpeed = checkingSpeed;
    }

    public String[] getCheckList() {
        return CheckList;
    }

    public void setCheckList(String[] checkList) {
        CheckList = checkList;
    }
}
