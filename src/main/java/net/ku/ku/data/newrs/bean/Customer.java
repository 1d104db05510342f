/*
 * Maps one customer message entry from JSON (performance ID, message, language code and sort
 * order). compareTo orders entries by SortID, so a list of them can be sorted.
 */
package net.ku.ku.data.newrs.bean;

import com.google.gson.annotations.SerializedName;

public class Customer implements Comparable<Customer> {

    @SerializedName("PerformanceID")
    private int PerformanceID;
    @SerializedName("Message")
    private String Message;
    @SerializedName("LanguageCode")
    private String LanguageCode;
    @SerializedName("SortID")
    private int SortID;

    public int getPerformanceID() {
        return PerformanceID;
    }

    public void setPerformanceID(int performanceID) {
        this.PerformanceID = performanceID;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.LanguageCode = languageCode;
    }

    public int getSortID() {
        return SortID;
    }

    public void setSortID(int sortID) {
        this.SortID = sortID;
    }

    /**
     * Returns 1 only when this SortID is larger and -1 in every other case, equal included: 5
     * against 3 gives 1, 3 against 5 gives -1, and 5 against 5 also gives -1.
     */
    @Override
    public int compareTo(Customer o) {
        if (getSortID() > o.getSortID())
            return 1;
        return -1;
    }
}
