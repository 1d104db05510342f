/*
 * Read-only holder with PlatformStatusResp's action, no, and DataResp of a
 * GetPlatformMaintainSettingNowResp list, plus sendSN. The data getter returns the wrapper, which
 * callers unwrap to reach the list.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;

import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp;

public class YourPlatformStatusResp {

    private String action;
    private Long no;
    private DataResp<List<GetPlatformMaintainSettingNowResp>> data;
    private Integer sendSN;

    public String getAction() {
        return action;
    }

    public Long getNo() {
        return no;
    }

    public DataResp<List<GetPlatformMaintainSettingNowResp>> getData() {
        return data;
    }

    public Integer getSendSN() {
        return sendSN;
    }
}
