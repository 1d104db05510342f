/*
 * Holds API host lists for four groups, each in two forms: a plain string array and a v2 list of
 * string maps. It also holds action, sendSN and an SmHosts value. The Gson annotation names the
 * smHosts key explicitly, while the other fields rely on their field names.
 */
package net.ku.ku.data.newrs.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import net.ku.sm.data.SmHosts;

public class YourUrlListResp {
    private String action;
    private String[] backAPI;
    private String[] kuAPI;
    private String[] downAPI;
    private String[] memberAPI;
    private List<Map<String, String>> kuAPIv2;
    private List<Map<String, String>> downAPIv2;
    private List<Map<String, String>> backAPIv2;
    private List<Map<String, String>> memberAPIv2;
    private Integer sendSN;
    /**
     * Public field that callers read directly, since it has no getter.
     */
    @SerializedName("smHosts")
    public SmHosts smHosts;

    public String getAction() {
        return action;
    }

    public String[] getBackAPI() {
        return backAPI;
    }

    public String[] getKuAPI() {
        return kuAPI;
    }

    public String[] getDownAPI() {
        return downAPI;
    }

    public String[] getMemberAPI() {
        return memberAPI;
    }

    /**
     * Each map pairs string keys with string values; this class fixes no key names.
     */
    public List<Map<String, String>> getKuAPIv2() {
        return kuAPIv2;
    }

    public List<Map<String, String>> getDownAPIv2() {
        return downAPIv2;
    }

    public List<Map<String, String>> getBackAPIv2() {
        return backAPIv2;
    }

    public List<Map<String, String>> getMemberAPIv2() {
        return memberAPIv2;
    }

    public Integer getSendSN() {
        return sendSN;
    }
}
