/*
 * Holds one login banner: an image URL, a link URL, Act, Ctrl and QS values and an open status.
 * Only ImgURL has a setter.
 */
package net.ku.ku.data.newrs.bean;

public class LoginBanner {

    private String ImgURL;
    private String Url;
    private String Act;
    private String Ctrl;
    private String QS;
    /**
     * Starts at 5 when built through the no-arg constructor, and keeps 5 unless something assigns
     * the field.
     */
    private Integer BannerOpenStatus = 5;


    public String getImgURL() {
        return ImgURL;
    }

    public void setImgURL(String imgURL) {
        ImgURL = imgURL;
    }

    public String getUrl() {
        return Url;
    }

    public String getAct() {
        return Act;
    }

    public String getCtrl() {
        return Ctrl;
    }

    public String getQS() {
        return QS;
    }

    public Integer getBannerOpenStatus() {
        return BannerOpenStatus;
    }
}
