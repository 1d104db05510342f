/*
 * Holds a pay number and a selected account number string for a Gson request body. The constructor
 * sets both once.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class UpdateSelectedAccountNumberReq {

    @SerializedName("PayNumber")
    private String PayNumber;
    @SerializedName("SelectedAccountNumber")
    private String SelectedAccountNumber;


    public UpdateSelectedAccountNumberReq(String payNumber, String selectedAccountNumber) {
        PayNumber = payNumber;
        SelectedAccountNumber = selectedAccountNumber;
    }
}
