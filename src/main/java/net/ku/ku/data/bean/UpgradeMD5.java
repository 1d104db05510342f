/*
 * Holds patch, tApk and oApk strings; only getters exist, so nothing here assigns them.
 */
package net.ku.ku.data.bean;

public class UpgradeMD5 {
    private String patch;
    private String tApk;
    private String oApk;

    public String getPatch() {
        return patch;
    }

    public String gettApk() {
        return tApk;
    }

    public String getoApk() {
        return oApk;
    }
}
