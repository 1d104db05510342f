/*
 * Read-only holder for an upgrade reply: action, val, link, no, sendSN, version, rKey, and API
 * hosts in two forms. Each of the four groups appears both as a flat string array and as a v2 list
 * of string maps; kuAPI and kuAPIv2 are one such pair.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;
import java.util.Map;

public class UpgradeVersionResp {
    private String action;
    private String val;
    private String link;
    private Long no;
    private Integer sendSN;
    private String[] backAPI;
    private String[] kuAPI;
    private String[] downAPI;
    private String[] memberAPI;
    private List<Map<String, String>> kuAPIv2;
    private List<Map<String, String>> downAPIv2;
    private List<Map<String, String>> backAPIv2;
    private List<Map<String, String>> memberAPIv2;
    private String rKey;
    private Integer version;

    /**
     * Boxed Integer, so an unset version reads as null rather than 0.
     */
    public Integer getVersion() {
        return version;
    }

    public String getAction() {
        return action;
    }

    public String getVal() {
        return val;
    }

    public String getLink() {
        return link;
    }

    public Long getNo() {
        return no;
    }

    /**
     * Returns the stored sendSN field directly, so it is null when unset.
     */
    public Integer getSendSN() {
        return sendSN;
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
     * Each list element is a map from string keys to string values; this class fixes no key names.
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

    public String getrKey() {
        return rKey;
    }
}
