/*
 * Read-only holder for action, no and a DataResp wrapping a list of
 * GetPlatformMaintainSettingNowResp entries. It has the same shape as YourPlatformStatusResp
 * without sendSN.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;

import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp;

public class PlatformStatusResp {
    private String action;
    private Long no;
    private DataResp<List<GetPlatformMaintainSettingNowResp>> data;

    public String getAction() {
        return action;
    }

    public Long getNo() {
        return no;
    }

    public DataResp<List<GetPlatformMaintainSettingNowResp>> getData() {
        return data;
    }
}
