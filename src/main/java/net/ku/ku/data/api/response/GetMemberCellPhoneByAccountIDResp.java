/*
 * Carries a member's cell phone number from the CellPhone key, passing itself as the type argument
 * of DataResp.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetMemberCellPhoneByAccountIDResp extends DataResp<GetMemberCellPhoneByAccountIDResp> {

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    /**
     * Null when the key is absent.
     */
    @SerializedName("CellPhone")
    private String CellPhone;
}
