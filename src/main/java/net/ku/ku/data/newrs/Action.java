/*
 * Holds one client action message as Gson maps it: the action string, bt, no, a sendSN serial and
 * an IP read from the JSON key "val2". Every field has a getter, but ip has no setter.
 */
package net.ku.ku.data.newrs;

import com.google.gson.annotations.SerializedName;

public class Action {

    @SerializedName("action")
    private String action;// 客戶端發出行為
    @SerializedName("bt")
    private String bt;
    /**
     * Primitive long, so a message without "no" leaves it at 0, while the boxed sendSN stays null.
     */
    @SerializedName("no")
    private long no;
    @SerializedName("sendSN")
    private Integer sendSN;//隨機流水號
    @SerializedName("val2")
    private String ip;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public long getNo() {
        return no;
    }

    public void setNo(long no) {
        this.no = no;
    }

    public Integer getSendSN() {
        return sendSN;
    }

    public void setSendSN(Integer sendSN) {
        this.sendSN = sendSN;
    }

    public String getIp() {
        return ip;
    }
}
