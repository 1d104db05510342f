/*
 * Request body with one GameType string set by the constructor; it does not extend BaseReq, so it
 * sends no language code.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class CheckPlatformTransactionMaintainSettingEnableReq {
    @SerializedName("GameType")
    private String GameType;

    public CheckPlatformTransactionMaintainSettingEnableReq(String gameType) {
        this.GameType = gameType;
    }
}
