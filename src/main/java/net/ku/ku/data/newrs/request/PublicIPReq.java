package net.ku.ku.data.newrs.request;

/**
 * Tells the realtime channel the client's public IP (as the IP check or GetIP reply gave it).
 */
public class PublicIPReq {
    private String action;// 客戶端發出行為
    private String ip;// 客戶端公網IP
    private String t;// 時間T

    public void setAction(String action) {
        this.action = action;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setT(String t) {
        this.t = t;
    }
}
