/*
 * Holds a bulletin list response that Gson maps from the Data key. Each BulletinDataList entry
 * holds a news item's ID, category, deposit display type, language code, time strings, title,
 * content and several string arrays. Each entry also carries an isExpand flag that starts false
 * and that the caller flips with setExpand for display. Times are kept as strings exactly as sent,
 * and no parsing happens here.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BulletinResp {

    /**
     * No default is set, so a response without a Data key leaves this null, and callers must check
     * before iterating.
     */
    @SerializedName("Data")
    private List<BulletinDataList> Data;

    public List<BulletinDataList> getData() {
        return Data;
    }

    public void setData(List<BulletinDataList> data) {
        Data = data;
    }

    /**
     * Because this is a non-static inner class, each instance belongs to an enclosing
     * BulletinResp.
     */
    public class BulletinDataList {

        @SerializedName("NewsID")
        private String NewsID;

        @SerializedName("NewsCategory")
        private int NewsCategory;

        @SerializedName("DepositShowType")
        private int DepositShowType;

        /**
         * Kept as received; the getter below substitutes an empty array when the key was absent.
         */
        @SerializedName("NewsDepositTypeList")
        private String[] NewsDepositTypeList;

        @SerializedName("LanguageCode")
        private String LanguageCode;

        @SerializedName("CreateTime")
        private String CreateTime;

        @SerializedName("StartTime")
        private String StartTime;

        @SerializedName("EndTime")
        private String EndTime;

        @SerializedName("NewsTitle")
        private String NewsTitle;

        @SerializedName("NewsContent")
        private String NewsContent;

        /**
         * Unlike NewsDepositTypeList, this array and NewsSubCategorys are returned as stored, so
         * they are null when the JSON lacks the key.
         */
        @SerializedName("BankList")
        private String[] BankList;

        //自訂
        @SerializedName("isExpand")
        private boolean isExpand = false;

        @SerializedName("NewsSubCategorys")
        private String[] NewsSubCategorys;

        public String getNewsID() {
            return NewsID;
        }

        public void setNewsID(String newsID) {
            NewsID = newsID;
        }

        public int getNewsCategory() {
            return NewsCategory;
        }

        public void setNewsCategory(int newsCategory) {
            NewsCategory = newsCategory;
        }

        public int getDepositShowType() {
            return DepositShowType;
        }

        public String[] getNewsDepositTypeList() {
            // Returning a new zero-length array instead of null lets callers loop over the result
            // or read its length without a null check. Each call on a missing list makes a fresh
            // array, so writes to it are not kept.
            return NewsDepositTypeList == null ? new String[0] : NewsDepositTypeList;
        }

        public void setNewsDepositTypeList(String[] newsDepositTypeList) {
            NewsDepositTypeList = newsDepositTypeList;
        }

        public String getLanguageCode() {
            return LanguageCode;
        }

        public void setLanguageCode(String languageCode) {
            LanguageCode = languageCode;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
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

        public String getNewsTitle() {
            return NewsTitle;
        }

        public void setNewsTitle(String newsTitle) {
            NewsTitle = newsTitle;
        }

        public String getNewsContent() {
            return NewsContent;
        }

        public void setNewsContent(String newsContent) {
            NewsContent = newsContent;
        }

        /**
         * Starts false for each parsed entry and changes only through setExpand.
         */
        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }

        public String[] getNewsSubCategorys() {
            return NewsSubCategorys;
        }

        public String[] getBankList() {
            return BankList;
        }
    }
}
