/*
 * Builds the before-and-after records the app sends to describe an edit to one account field.
 * ModifyContent holds six strings that Gson writes under fixed JSON keys, and it has chainable
 * setters. Its nested Builder keeps an Android Context and, for each supported field, fills a
 * fresh ModifyContent with the old and new values plus a field display name and a field name read
 * from string resources. Plain text fields put the same string in both Name and Value, and ID
 * fields pair a readable name with the number as text. Yes/no fields pair resource text with
 * "true" or "false", and password fields carry only resource text.
 */
package net.ku.ku.data.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.R;

/**
 * Each side of the change has a Name meant for reading and a Value holding the raw data. For most
 * text fields the two are identical; they differ for the province, city and yes/no fields built
 * below.
 */
public class ModifyContent {
    @SerializedName("AfterName")
    private String AfterName;
    @SerializedName("AfterValue")
    private String AfterValue;
    @SerializedName("BeforeName")
    private String BeforeName;
    @SerializedName("BeforeValue")
    private String BeforeValue;
    @SerializedName("FieldDisplayName")
    private String FieldDisplayName;
    @SerializedName("FieldName")
    private String FieldName;

    /**
     * Leaves every field null. The Builder starts from here and fills the fields through the
     * chained setters, and under Gson's default settings any field still null is left out of the
     * JSON.
     */
    public ModifyContent() {
    }

    /**
     * Arguments run after-side first, then before-side, then display name and field name. A call
     * with the pairs swapped still compiles and records the change backwards.
     */
    public ModifyContent(String afterName, String afterValue, String beforeName, String beforeValue, String fieldDisplayName, String fieldName) {
        AfterName = afterName;
        AfterValue = afterValue;
        BeforeName = beforeName;
        BeforeValue = beforeValue;
        FieldDisplayName = fieldDisplayName;
        FieldName = fieldName;
    }

    /**
     * Each setter overwrites one field and returns this, which lets the Builder methods chain all
     * six settings into one expression.
     */
    public ModifyContent setAfterName(String afterName) {
        AfterName = afterName;
        return this;
    }

    public ModifyContent setAfterValue(String afterValue) {
        AfterValue = afterValue;
        return this;
    }

    public ModifyContent setBeforeName(String beforeName) {
        BeforeName = beforeName;
        return this;
    }

    public ModifyContent setBeforeValue(String beforeValue) {
        BeforeValue = beforeValue;
        return this;
    }

    public ModifyContent setFieldDisplayName(String fieldDisplayName) {
        FieldDisplayName = fieldDisplayName;
        return this;
    }

    public ModifyContent setFieldName(String fieldName) {
        FieldName = fieldName;
        return this;
    }

    /**
     * Turns typed old and new values into ModifyContent records. Every method creates a new
     * instance, so records from one Builder share no state and the Builder can be reused.
     */
    public static class Builder {

        /**
         * Read on every build call to look up string resources, so labels come from this context's
         * resources at the moment of the call. A null context makes each method throw
         * NullPointerException.
         */
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Maps a flag to one of two resource strings, the true text or the false text, which
         * becomes the readable Name of a yes/no field.
         */
        private String booleanToChinese(boolean isEnable) {
            return isEnable ? context.getString(R.string.modify_content_true) : context.getString(R.string.modify_content_false);
        }

        /**
         * Text fields put the raw string in both Name and Value. Null or empty input passes
         * through unchanged, since no check is made.
         */
        public ModifyContent modifyWeChat(String beforeWeChat, String afterWeChat) {
            return new ModifyContent()
                    .setBeforeName(beforeWeChat).setBeforeValue(beforeWeChat)
                    .setAfterName(afterWeChat).setAfterValue(afterWeChat)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_wechatid))
                    .setFieldName(context.getString(R.string.modify_content_field_name_wechatid));
        }

        public ModifyContent modifyTelegram(String beforeTelegram, String afterTelegram) {
            return new ModifyContent()
                    .setBeforeName(beforeTelegram).setBeforeValue(beforeTelegram)
                    .setAfterName(afterTelegram).setAfterValue(afterTelegram)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_telegramid))
                    .setFieldName(context.getString(R.string.modify_content_field_name_telegramid));
        }

        public ModifyContent modifyQQ(String beforeQQ, String afterQQ) {
            return new ModifyContent()
                    .setBeforeName(beforeQQ).setBeforeValue(beforeQQ)
                    .setAfterName(afterQQ).setAfterValue(afterQQ)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_qqid))
                    .setFieldName(context.getString(R.string.modify_content_display_name_qqid));
        }

        /**
         * Value gets the ID as decimal text while Name gets the caller's province name. For
         * example, beforeProvincesID 11 with name A gives BeforeName A and BeforeValue "11", and a
         * negative ID converts too, as "-1".
         */
        public ModifyContent modifyProvincesID(int beforeProvincesID, String beforeProvincesName, int afterProvincesID, String afterProvincesName) {
            String beforeValue = String.valueOf(beforeProvincesID);
            String afterValue = String.valueOf(afterProvincesID);
            return new ModifyContent()
                    .setBeforeName(beforeProvincesName).setBeforeValue(beforeValue)
                    .setAfterName(afterProvincesName).setAfterValue(afterValue)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_provinces_id))
                    .setFieldName(context.getString(R.string.modify_content_field_name_provinces_id));
        }

        /**
         * Same pairing as modifyProvincesID, using the city name for Name and the city ID as text
         * for Value.
         */
        public ModifyContent modifyCityID(int beforeCityID, String beforeCityName, int afterCityID, String afterCityName) {
            String beforeValue = String.valueOf(beforeCityID);
            String afterValue = String.valueOf(afterCityID);
            return new ModifyContent()
                    .setBeforeName(beforeCityName).setBeforeValue(beforeValue)
                    .setAfterName(afterCityName).setAfterValue(afterValue)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_city_id))
                    .setFieldName(context.getString(R.string.modify_content_field_name_city_id));
        }

        /**
         * Address, locality, postcode, nickname and email follow the same text-field shape as
         * modifyWeChat; only the two label resources differ.
         */
        public ModifyContent modifyAddress(String beforeAddress, String afterAddress) {
            return new ModifyContent()
                    .setBeforeName(beforeAddress).setBeforeValue(beforeAddress)
                    .setAfterName(afterAddress).setAfterValue(afterAddress)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_address))
                    .setFieldName(context.getString(R.string.modify_content_field_name_address));
        }

        public ModifyContent modifyLocality(String beforeLocality, String afterLocality) {
            return new ModifyContent()
                    .setBeforeName(beforeLocality).setBeforeValue(beforeLocality)
                    .setAfterName(afterLocality).setAfterValue(afterLocality)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_locality))
                    .setFieldName(context.getString(R.string.modify_content_field_name_locality));
        }

        public ModifyContent modifyPostCode(String beforePostCode, String afterPostCode) {
            return new ModifyContent()
                    .setBeforeName(beforePostCode).setBeforeValue(beforePostCode)
                    .setAfterName(afterPostCode).setAfterValue(afterPostCode)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_postCode))
                    .setFieldName(context.getString(R.string.modify_content_field_name_postCode));
        }

        public ModifyContent modifyNickName(String beforeNickName, String afterNickName) {
            return new ModifyContent()
                    .setBeforeName(beforeNickName).setBeforeValue(beforeNickName)
                    .setAfterName(afterNickName).setAfterValue(afterNickName)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_nickname))
                    .setFieldName(context.getString(R.string.modify_content_field_name_nickname));
        }

        /**
         * Takes no arguments, so no password enters the record. Before and after Name and Value
         * are all fixed resource texts, and only the labels identify which change was made.
         */
        public ModifyContent modifyPWD() {
            return new ModifyContent()
                    .setBeforeName(context.getString(R.string.modify_content_before_pwd)).setBeforeValue(context.getString(R.string.modify_content_before_pwd))
                    .setAfterName(context.getString(R.string.modify_content_after_pwd)).setAfterValue(context.getString(R.string.modify_content_after_pwd))
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_pwd))
                    .setFieldName(context.getString(R.string.modify_content_field_name_pwd));
        }

        /**
         * Uses the same before and after resource texts as modifyPWD; only the display name and
         * field name resources differ.
         */
        public ModifyContent modifyWithdrawalPWD() {
            return new ModifyContent()
                    .setBeforeName(context.getString(R.string.modify_content_before_pwd)).setBeforeValue(context.getString(R.string.modify_content_before_pwd))
                    .setAfterName(context.getString(R.string.modify_content_after_pwd)).setAfterValue(context.getString(R.string.modify_content_after_pwd))
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_withdrawal_pwd))
                    .setFieldName(context.getString(R.string.modify_content_field_name_withdrawal_pwd));
        }

        /**
         * Name gets the resource text for the flag and Value gets Java's "true" or "false".
         * Turning SMS off, for example, gives BeforeValue "true" and AfterValue "false", with the
         * matching true and false texts as the names.
         */
        public ModifyContent modifyIsReceiveSMS(boolean beforeIsReceiveSMS, boolean afterIsReceiveSMS) {
            String beforeName = booleanToChinese(beforeIsReceiveSMS);
            String afterName = booleanToChinese(afterIsReceiveSMS);
            String beforeValue = String.valueOf(beforeIsReceiveSMS);
            String afterValue = String.valueOf(afterIsReceiveSMS);
            return new ModifyContent()
                    .setBeforeName(beforeName).setBeforeValue(beforeValue)
                    .setAfterName(afterName).setAfterValue(afterValue)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_is_receive_sms))
                    .setFieldName(context.getString(R.string.modify_content_field_name_is_receive_sms));
        }

        /**
         * Same flag pairing as modifyIsReceiveSMS, built from the gift flags.
         */
        public ModifyContent modifyIsGift(boolean beforeIsGift, boolean afterIsGift) {
            String beforeName = booleanToChinese(beforeIsGift);
            String afterName = booleanToChinese(afterIsGift);
            String beforeValue = String.valueOf(beforeIsGift);
            String afterValue = String.valueOf(afterIsGift);
            return new ModifyContent()
                    .setBeforeName(beforeName).setBeforeValue(beforeValue)
                    .setAfterName(afterName).setAfterValue(afterValue)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_is_gift))
                    .setFieldName(context.getString(R.string.modify_content_field_name_is_gift));
        }

        /**
         * Same flag pairing again, for the flag that switches the withdrawal password on or off.
         * Unlike modifyWithdrawalPWD, this records only the switch, not a password change.
         */
        public ModifyContent modifyIsUseWithdrawalPWD(boolean beforeIsUseWithdrawalPwd, boolean afterIsUseWithdrawalPwd) {
            String beforeName = booleanToChinese(beforeIsUseWithdrawalPwd);
            String afterName = booleanToChinese(afterIsUseWithdrawalPwd);
            String beforeValue = String.valueOf(beforeIsUseWithdrawalPwd);
            String afterValue = String.valueOf(afterIsUseWithdrawalPwd);
            return new ModifyContent()
                    .setBeforeName(beforeName).setBeforeValue(beforeValue)
                    .setAfterName(afterName).setAfterValue(afterValue)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_is_use_withdrawal_pwd))
                    .setFieldName(context.getString(R.string.modify_content_field_is_use_withdrawal_pwd));
        }

        public ModifyContent modifyEmail(String beforeEmail, String afterEmail) {
            return new ModifyContent()
                    .setBeforeName(beforeEmail).setBeforeValue(beforeEmail)
                    .setAfterName(afterEmail).setAfterValue(afterEmail)
                    .setFieldDisplayName(context.getString(R.string.modify_content_field_display_name_email))
                    .setFieldName(context.getString(R.string.modify_content_field_name_email));
        }
    }
}
