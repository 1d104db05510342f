/*
 * Asks for one page of personal messages: PageNumber picks the page and PageSize sets its length.
 * Both are plain ints that the setters can change, so one object can be reused for the next page.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

/**
 *  站內信
 *
 */

public class GetPersonalMessageReq extends BaseReq {

    @SerializedName("PageNumber")
    private int PageNumber;

    @SerializedName("PageSize")
    private int PageSize;

    public GetPersonalMessageReq(int PageNumber, int PageSize) {
        this.PageNumber = PageNumber;
        this.PageSize = PageSize;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(int pageNumber) {
        PageNumber = pageNumber;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }
}
