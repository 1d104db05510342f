/*
 * Deposit request body whose constructor fills nine fields: account, amount, deposit type, device
 * type, function type, payer phone, QR file path, location and TransNo. Nothing in this class
 * assigns the other fields, so they stay null. Without SerializedName annotations, Gson uses the
 * field names as JSON keys.
 */
package net.ku.ku.data.api.request;

import java.math.BigDecimal;

public class CreateMemberDepositLogZaloPayReq {
    private String AccountID;

    /**
     * Surcharge, DepositAmount and DepositBonus are BigDecimal, so amounts keep their exact
     * decimal digits rather than float rounding.
     */
    private BigDecimal Surcharge;

    private String PayerAccountName;

    private String TransactionNumber;

    private String PayerAccountNo;

    private Integer FunctionType;

    private String CreateProg;

    private String Creator;

    private String TransNo;

    private String TransLocation;

    private BigDecimal DepositAmount;

    private Integer TransContent;

    private String PayerCellPhoneNumber;

    private int DepositType;

    private String QRCodeFilePath;

    private String PayNumber;

    private Integer DeviceType;

    private BigDecimal DepositBonus;


    public CreateMemberDepositLogZaloPayReq(String accountID, BigDecimal depositAmount, int depositType, int deviceType,
                                            int functionType, String payerCellPhoneNumber, String qrCodeFilePath, String transLocation,
                                            String transNo) {

        // The class extends nothing, so this runs Object's constructor.
        super();
        this.AccountID = accountID;
        this.DepositAmount = depositAmount;
        this.DepositType = depositType;
        // deviceType and functionType arrive as int and are boxed into Integer fields, so these
        // two are never null after construction.
        this.DeviceType = deviceType;
        this.FunctionType = functionType;
        this.PayerCellPhoneNumber = payerCellPhoneNumber;
        this.QRCodeFilePath = qrCodeFilePath;
        this.TransLocation = transLocation;
        this.TransNo = transNo;
    }
}
