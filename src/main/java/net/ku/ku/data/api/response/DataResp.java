/*
 * Generic wrapper whose Data field is mapped from the Data key as type T.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class DataResp<T> {
    @SerializedName("Data")
    private T Data;

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}
