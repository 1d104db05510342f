/*
 * Holds one page of personal messages as the Data list, the Pager paging block and a top-level
 * TotalItemCount.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.ku.ku.data.bean.PersonalMessageDetail;

public class GetPersonalMessageResp {

    @SerializedName("TotalItemCount")
    private int TotalItemCount;

    /**
     * Null when the reply has no Data key, since no list is created here.
     */
    @SerializedName("Data")
    private List<PersonalMessageDetail> Data;

    @SerializedName("Pager")
    private PagerResp Pager;

    public List<PersonalMessageDetail> getData() {
        return Data;
    }

    public PagerResp getPager() {
        return Pager;
    }

    public int getTotalItemCount() {
        return TotalItemCount;
    }
}
