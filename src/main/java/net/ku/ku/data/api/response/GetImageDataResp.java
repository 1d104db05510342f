/*
 * Wraps the ImageData string, with the MaskTag annotation set on the class with isSpecial true and
 * also on the field.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.MaskTag;

@MaskTag(isSpecial = true)
public class GetImageDataResp {
    @SerializedName("ImageData")
    @MaskTag()
    private String ImageData ;

    public String getImageData() {
        return ImageData;
    }

    public void setImageData(String imageData) {
        ImageData = imageData;
    }
}
