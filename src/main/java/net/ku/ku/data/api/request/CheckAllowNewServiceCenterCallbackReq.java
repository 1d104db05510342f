/*
 * Holds a single FingerIDX string, with no constructor argument, read and written only through its
 * getter and setter.
 */
package net.ku.ku.data.api.request;

public class CheckAllowNewServiceCenterCallbackReq {
    private String FingerIDX;

    public String getFingerIDX() {
        return FingerIDX;
    }

    public void setFingerIDX(String fingerIDX) {
        FingerIDX = fingerIDX;
    }
}
