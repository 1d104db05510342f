/*
 * Gson model for a file-upload reply: an Uploaded count plus an optional Error object holding a
 * message, both settable after parsing.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class UploadFilesResp extends DataResp<UploadFilesResp> {

    @SerializedName("Uploaded")
    private int Uploaded;
    /**
     * Stays null when the reply carries no Error key, so callers must check it before reading its
     * message.
     */
    @SerializedName("Error")
    private Error Error;

    public int getUploaded() {
        return Uploaded;
    }

    public void setUploaded(int uploaded) {
        Uploaded = uploaded;
    }

    public Error getError() {
        return Error;
    }

    public void setError(Error error) {
        Error = error;
    }

    @Override
    public String toString() {
        return "UploadFilesResp{" +
            ", Uploaded=" + Uploaded +
            ", Error=" + Error +
            '}';
    }

    public class Error {

        /**
         * This field has no annotation, so Gson maps it by its field name, the JSON key Message.
         */
        private String Message;

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }
    }
}
