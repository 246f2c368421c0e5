package com.cylaza.yidinguser.model;

import com.google.gson.annotations.SerializedName;

/**
 * An advertisement of the home feed. ImagePath is the image name without its "@2x.png"-style
 * ending; a "controller" target with address "ArticleVC" opens the article TargetId.
 */
public class Advertisement {
    @SerializedName("ImagePath")
    private String imagePath;
    @SerializedName("TargetType")
    private String targetType;
    @SerializedName("TargetId")
    private String targetId;
    @SerializedName("TargetAddress")
    private String targetAddress;

    public String getImagePath() {
        return imagePath;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetAddress() {
        return targetAddress;
    }
}
