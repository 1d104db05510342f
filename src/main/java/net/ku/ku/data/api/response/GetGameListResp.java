/*
 * Holds one game list entry with the code, image, name and group code sent by the server, plus an
 * ImageRes value the app can set to point at a local image resource.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetGameListResp {

    @SerializedName("Code")
    private String Code;

    @SerializedName("Image")
    private String Image;

    @SerializedName("Name")
    private String Name;

    @SerializedName("GameGroupCode")
    private String GameGroupCode;

    /**
     * Public and without a SerializedName. The value -1 marks that no local resource has been set
     * through setImgRes.
     */
    public int ImageRes = -1;//自定義遊戲圖片資源id

    public String getCode() {
        return Code;
    }

    public int getImageRes() {
        return ImageRes;
    }

    public String getImage() {
        return Image;
    }

    public String getName() {
        return Name;
    }

    public String getGameGroupCode() {
        return GameGroupCode;
    }

    public void setCode(String code) {
        Code = code;
    }

    /**
     * Named setImgRes while the getter is getImageRes, but both use the ImageRes field.
     */
    public void setImgRes(int imgRes) {
        this.ImageRes = imgRes;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setGameGroupCode(String gameGroupCode) {
        GameGroupCode = gameGroupCode;
    }
}
