/*
 * Generic paged list reply that Gson fills with a total count, the items of type T and a pager.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

open class DataListResp<T> {
    @SerializedName("TotalItemCount")
    var totalItemCount: Int = 0

    /**
     * Starts as an empty list, so a reply without "Data" still iterates safely.
     */
    @SerializedName("Data")
    var dataList: List<T> = arrayListOf()

    @SerializedName("Pager")
    var pager: PagerResp = PagerResp()
}
