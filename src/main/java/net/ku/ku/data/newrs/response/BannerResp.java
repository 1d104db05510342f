/*
 * Holds a reply carrying a list of LoginBanner entries along with its action, no and sendSN
 * values. There are only getters, so the private fields are filled reflectively.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;

import net.ku.ku.data.newrs.bean.LoginBanner;

public class BannerResp {
    private String action;
    private Long no;
    private List<LoginBanner> data;
    private Integer sendSN;

    public String getAction() {
        return action;
    }

    public Long getNo() {
        return no;
    }

    public List<LoginBanner> getData() {
        return data;
    }

    public Integer getSendSN() {
        return sendSN;
    }
}
