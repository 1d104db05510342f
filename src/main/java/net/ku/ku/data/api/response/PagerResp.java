/*
 * Holds the paging block that list replies include: page count and size, the current page, the
 * item total, the first and last item positions, and four page-position flags. Every value is
 * stored as the server sends it, and nothing here derives one value from another or checks that
 * they agree.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class PagerResp {
    @SerializedName("PageCount")
    private int PageCount = 0;

    @SerializedName("TotalItemCount")
    private int TotalItemCount = 0;

    @SerializedName("PageNumber")
    private int PageNumber = 0;

    @SerializedName("PageSize")
    private int PageSize = 0;

    /**
     * The four flags have no starting value and read false when their keys are missing, while the
     * ints start at 0.
     */
    @SerializedName("HasPreviousPage")
    private boolean HasPreviousPage;

    @SerializedName("HasNextPage")
    private boolean HasNextPage;

    @SerializedName("IsFirstPage")
    private boolean IsFirstPage;

    @SerializedName("IsLastPage")
    private boolean IsLastPage;

    @SerializedName("FirstItemOnPage")
    private int FirstItemOnPage = 0;

    @SerializedName("LastItemOnPage")
    private int LastItemOnPage = 0;

    public int getPageCount() {
        return PageCount;
    }

    public int getTotalItemCount() {
        return TotalItemCount;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public int getPageSize() {
        return PageSize;
    }

    public boolean isHasPreviousPage() {
        return HasPreviousPage;
    }

    public boolean isHasNextPage() {
        return HasNextPage;
    }

    public boolean isFirstPage() {
        return IsFirstPage;
    }

    public boolean isLastPage() {
        return IsLastPage;
    }

    public int getFirstItemOnPage() {
        return FirstItemOnPage;
    }

    public int getLastItemOnPage() {
        return LastItemOnPage;
    }
}
