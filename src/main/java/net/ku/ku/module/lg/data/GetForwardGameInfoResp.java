/*
 * Read-only holder for a forward-game-info reply, filled by Gson through the @SerializedName keys
 * and read through getters. It has no setters, so its values come only from deserialization.
 */
package net.ku.ku.module.lg.data;

import com.google.gson.annotations.SerializedName;

public class GetForwardGameInfoResp {

    /**
     * Each annotation repeats its field name, so a field can be renamed freely as long as the
     * annotation keeps the reply key.
     */
    @SerializedName("AgencyID")
    private String AgencyID;

    /**
     * Numeric fields are boxed Integer, so a key missing from the reply stays null instead of 0,
     * and callers must check for null before unboxing.
     */
    @SerializedName("Category")
    private Integer Category;

    @SerializedName("LineType")
    private Integer LineType;

    @SerializedName("DirectorID")
    private String DirectorID;

    @SerializedName("GameAccountID")
    private String GameAccountID;

    @SerializedName("GameToken")
    private String GameToken;

    @SerializedName("LanguageCode")
    private String LanguageCode;

    @SerializedName("MemberLevel")
    private Integer MemberLevel;

    @SerializedName("NickName")
    private String NickName;

    @SerializedName("IsMute")
    private Integer IsMute;

    public String getAgencyID() {
        return AgencyID;
    }

    public Integer getCategory() {
        return Category;
    }

    public Integer getLineType() {
        return LineType;
    }

    public String getDirectorID() {
        return DirectorID;
    }

    public String getGameAccountID() {
        return GameAccountID;
    }

    public String getGameToken() {
        return GameToken;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public Integer getMemberLevel() {
        return MemberLevel;
    }

    public String getNickName() {
        return NickName;
    }

    public Integer getIsMute() {
        return IsMute;
    }
}
