/*
 * Read-only holder wrapping a DataResp of GetPlatformEntranceTypeEnableResp lists, with action, no
 * and bt values alongside.
 */
package net.ku.ku.data.newrs.response;

import java.util.List;

import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp;

public class PlatformEntranceStatusResp {

    private String action;
    private Long no;
    private DataResp<List<GetPlatformEntranceTypeEnableResp>> data;
    private Integer bt;

    public String getAction() {
        return action;
    }

    public Integer getBt() {
        return bt;
    }

    public Long getNo() {
        return no;
    }

    /**
     * Returns the DataResp wrapper, not the list; callers unwrap it to reach the
     * GetPlatformEntranceTypeEnableResp entries.
     */
    public DataResp<List<GetPlatformEntranceTypeEnableResp>> getData() {
        return data;
    }
}
