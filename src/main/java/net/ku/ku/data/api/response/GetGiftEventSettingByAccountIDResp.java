/*
 * Holds one gift event together with its gift voucher data: ids, names, count, description, PC and
 * mobile images with the PC image sizes and a detail URL, and start and end times, all parsed from
 * the keys in each SerializedName. The class passes itself as the type argument of DataListResp.
 * Every field has a plain getter and setter. A separate isExpand flag, not tied to any named key,
 * records whether the item is expanded and starts false.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetGiftEventSettingByAccountIDResp extends DataListResp<GetGiftEventSettingByAccountIDResp> {

    /**
     * GiftEventID serves as the primary key. A missing key leaves it at 0.
     */
    @SerializedName("GiftEventID")//PK
    private int GiftEventID;

    @SerializedName("GiftEventKey")//活動名稱(key)
    private String GiftEventKey;

    /**
     * The sub-type is an int code that is 0 when the key is absent.
     */
    @SerializedName("GiftEventSubType")//活動類型(key)
    private int GiftEventSubType;

    @SerializedName("CreateTime")
    private String CreateTime;

    /**
     * IsHide and Visible come from separate keys and have separate accessors. Both are false when
     * absent.
     */
    @SerializedName("IsHide")
    private boolean IsHide;

    @SerializedName("GiftID")//禮券ID
    private int GiftID;

    @SerializedName("GiftNumber")//禮券號碼
    private String GiftNumber;

    @SerializedName("GiftName")//禮券名稱
    private String GiftName;

    @SerializedName("GiftCount")//禮券數
    private int GiftCount;

    @SerializedName("GiftDescription")
    private String GiftDescription;

    @SerializedName("PCImage")//禮券圖面 PC
    private String PCImage;

    @SerializedName("PCDescriptionImage")//禮券詳細說明圖片 PC
    private String PCDescriptionImage;

    /**
     * Width and height arrive as strings, so callers have to parse them before using them as
     * numbers.
     */
    @SerializedName("PCDescriptionImageWidth")//禮券詳細圖片寬度 PC
    private String PCDescriptionImageWidth;

    @SerializedName("PCDescriptionImageHeight")//禮券詳細圖片高度 PC
    private String PCDescriptionImageHeight;

    @SerializedName("DescriptionURL")//詳細網址
    private String DescriptionURL;

    /**
     * The Moblie spelling matches the server key. Changing the SerializedName text would stop this
     * field from being filled.
     */
    @SerializedName("MoblieImage")//禮券圖面 手機
    private String MoblieImage;

    @SerializedName("MoblieDescriptionImage")//禮券詳細說明圖片 手機
    private String MoblieDescriptionImage;

    @SerializedName("MoblieDescription")//禮券詳細說明
    private String MoblieDescription;

    /**
     * Start and end times are kept as raw strings, with no parsing here.
     */
    @SerializedName("StartTime")//優惠開始時間
    private String StartTime;

    @SerializedName("EndTime")//優惠結束時間
    private String EndTime;

    /**
     * False when the key is absent, independent of IsHide.
     */
    @SerializedName("Visible")//可看見
    private boolean Visible;

    //是否已展開
    private boolean isExpand = false;


    public int getGiftEventID() {
        return GiftEventID;
    }

    public void setGiftEventID(int giftEventID) {
        GiftEventID = giftEventID;
    }

    public String getGiftEventKey() {
        return GiftEventKey;
    }

    public void setGiftEventKey(String giftEventKey) {
        GiftEventKey = giftEventKey;
    }

    public int getGiftEventSubType() {
        return GiftEventSubType;
    }

    public void setGiftEventSubType(int giftEventSubType) {
        GiftEventSubType = giftEventSubType;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public boolean isHide() {
        return IsHide;
    }

    /**
     * Named setHide, and it writes the IsHide field that isHide reads.
     */
    public void setHide(boolean hide) {
        IsHide = hide;
    }

    public int getGiftID() {
        return GiftID;
    }

    public void setGiftID(int giftID) {
        GiftID = giftID;
    }

    public String getGiftNumber() {
        return GiftNumber;
    }

    public void setGiftNumber(String giftNumber) {
        GiftNumber = giftNumber;
    }

    public String getGiftName() {
        return GiftName;
    }

    public void setGiftName(String giftName) {
        GiftName = giftName;
    }

    public int getGiftCount() {
        return GiftCount;
    }

    public void setGiftCount(int giftCount) {
        GiftCount = giftCount;
    }

    public String getGiftDescription() {
        return GiftDescription;
    }

    public void setGiftDescription(String giftDescription) {
        GiftDescription = giftDescription;
    }

    public String getPCImage() {
        return PCImage;
    }

    public void setPCImage(String PCImage) {
        this.PCImage = PCImage;
    }

    public String getPCDescriptionImage() {
        return PCDescriptionImage;
    }

    public void setPCDescriptionImage(String PCDescriptionImage) {
        this.PCDescriptionImage = PCDescriptionImage;
    }

    public String getPCDescriptionImageWidth() {
        return PCDescriptionImageWidth;
    }

    public void setPCDescriptionImageWidth(String PCDescriptionImageWidth) {
        this.PCDescriptionImageWidth = PCDescriptionImageWidth;
    }

    public String getPCDescriptionImageHeight() {
        return PCDescriptionImageHeight;
    }

    public void setPCDescriptionImageHeight(String PCDescriptionImageHeight) {
        this.PCDescriptionImageHeight = PCDescriptionImageHeight;
    }

    public String getDescriptionURL() {
        return DescriptionURL;
    }

    public void setDescriptionURL(String descriptionURL) {
        DescriptionURL = descriptionURL;
    }

    public String getMoblieImage() {
        return MoblieImage;
    }

    public void setMoblieImage(String moblieImage) {
        MoblieImage = moblieImage;
    }

    public String getMoblieDescriptionImage() {
        return MoblieDescriptionImage;
    }

    public void setMoblieDescriptionImage(String moblieDescriptionImage) {
        MoblieDescriptionImage = moblieDescriptionImage;
    }

    public String getMoblieDescription() {
        return MoblieDescription;
    }

    public void setMoblieDescription(String moblieDescription) {
        MoblieDescription = moblieDescription;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public boolean isVisible() {
        return Visible;
    }

    public void setVisible(boolean visible) {
        Visible = visible;
    }

    /**
     * Local UI state, not filled from a SerializedName key. It starts false until setExpand is
     * called.
     */
    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Changes only this object's flag, which only isExpand reads.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
