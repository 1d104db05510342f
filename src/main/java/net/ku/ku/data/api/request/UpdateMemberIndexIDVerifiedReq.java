/*
 * Holds ID number, verification code, birthday, address and sex strings for a Gson request. It can
 * be built directly or through the nested Builder, whose getReq passes the collected values to the
 * constructor.
 */
package net.ku.ku.data.api.request;

import com.google.gson.annotations.SerializedName;

public class UpdateMemberIndexIDVerifiedReq extends BaseReq {

    @SerializedName(value = "IDNumber")
    private String IDNumber;

    @SerializedName(value = "VerifyCode")
    private String VerifyCode;

    @SerializedName(value = "Birthday")
    private String Birthday;

    @SerializedName("Address")
    private String Address;

    @SerializedName("Sex")
    private String Sex;

    public UpdateMemberIndexIDVerifiedReq(String IDNumber, String VerifyCode, String Birthday, String Address, String Sex) {
        this.IDNumber = IDNumber;
        this.VerifyCode = VerifyCode;
        this.Birthday = Birthday;
        this.Address = Address;
        this.Sex = Sex;
    }


    /**
     * Prints every field value in plain text, including IDNumber and VerifyCode.
     */
    @Override
    public String toString() {
        return "UpdateMemberIndexIDVerifiedReq{" +
                "IDNumber='" + IDNumber + '\'' +
                ", VerifyCode='" + VerifyCode + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Address='" + Address + '\'' +
                ", Sex='" + Sex + '\'' +
                '}';
    }

    /**
     * Each setter stores one value and returns the same Builder, so calls can be chained. Any
     * value that was never set is passed to the request as null.
     */
    public static class Builder {

        /**
         * Becomes the request's IDNumber in getReq.
         */
        private String prIDNumber;

        private String verifyCode;

        private String birthday;

        private String address;

        private String sex;

        public Builder setPrIDNumber(String prIDNumber) {
            this.prIDNumber = prIDNumber;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder setBirthday(String birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setSex(String sex) {
            this.sex = sex;
            return this;
        }

        /**
         * Creates a new request on each call from the builder's current values. The builder can
         * therefore be changed and called again to produce another request.
         */
        public UpdateMemberIndexIDVerifiedReq getReq() {
            return new UpdateMemberIndexIDVerifiedReq(prIDNumber, verifyCode, birthday, address, sex);
        }
    }
}
