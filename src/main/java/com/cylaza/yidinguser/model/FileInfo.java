/*
 * Gson fills the four fields from the JSON keys named in SerializedName, one object per uploaded
 * file; nothing sets them afterwards, so the object is only read through its getters.
 */
package com.cylaza.yidinguser.model;

import com.google.gson.annotations.SerializedName;

/**
 * One uploaded file as the upload reply describes it.
 */
public class FileInfo {
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("FileType")
    private String fileType;
    /**
     * Size in bytes.
     */
    @SerializedName("FileSize")
    private long fileSize;
    @SerializedName("FilePath")
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }
}
