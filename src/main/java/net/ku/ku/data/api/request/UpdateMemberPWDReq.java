/*
 * Carries a login password, a withdrawal password, two withdrawal-password option strings and a
 * ModifyContent list as a Gson request body. The class and both password fields are marked
 * @MaskTag. Every field has a getter and a setter, so a constructed instance can still be changed
 * before it is sent.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.ku.ku.value.MaskTag;

@MaskTag
public class UpdateMemberPWDReq extends BaseReq {

    @SerializedName(value = "PWD")
    @MaskTag
    private String PWD;

    @SerializedName(value = "WithdrawalPWD")
    @MaskTag
    private String WithdrawalPWD;

    @SerializedName(value = "IsUseWithdrawalPWD")
    private String IsUseWithdrawalPWD;

    @SerializedName(value = "VerifyUseWithdrawalPWD")
    private String VerifyUseWithdrawalPWD;

    /**
     * The field has the same name as the ModifyContent type. Inside List<ModifyContent>, Java
     * still resolves the name as the type, because only a type can appear in that position.
     */
    @SerializedName(value = "ModifyContent")
    private List<ModifyContent> ModifyContent;

    /**
     * Parameters are stored in order. The list reference is kept as passed, not copied.
     */
    public UpdateMemberPWDReq(String PWD, String withdrawalPWD, String isUseWithdrawalPWD, String VerifyUseWithdrawalPWD, List<ModifyContent> ModifyContent) {
        this.PWD = PWD;
        this.WithdrawalPWD = withdrawalPWD;
        this.IsUseWithdrawalPWD = isUseWithdrawalPWD;
        this.VerifyUseWithdrawalPWD = VerifyUseWithdrawalPWD;
        this.ModifyContent = ModifyContent;
    }

    public String getPWD() {
        return PWD;
    }

    public void setPWD(String PWD) {
        this.PWD = PWD;
    }

    public String getWithdrawalPWD() {
        return WithdrawalPWD;
    }

    public void setWithdrawalPWD(String withdrawalPWD) {
        WithdrawalPWD = withdrawalPWD;
    }

    public String getIsUseWithdrawalPWD() {
        return IsUseWithdrawalPWD;
    }

    public void setIsUseWithdrawalPWD(String isUseWithdrawalPWD) {
        IsUseWithdrawalPWD = isUseWithdrawalPWD;
    }

    public String getVerifyUseWithdrawalPWD() {
        return VerifyUseWithdrawalPWD;
    }

    public void setVerifyUseWithdrawalPWD(String verifyUseWithdrawalPWD) {
        this.VerifyUseWithdrawalPWD = verifyUseWithdrawalPWD;
    }

    public List<ModifyContent> getModifyContent() {
        return ModifyContent;
    }

    public void setModifyContent(List<ModifyContent> modifyContent) {
        this.ModifyContent = modifyContent;
    }
}
