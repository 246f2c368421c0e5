package com.cylaza.yidinguser.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One image of a thread. Tag is the photo slot it sits in ("8001" to "8006" as a number), and two
 * attachments are equal when their tags are, so a slot's attachment can be found or removed with
 * new ThreadAttachment(tag). A null id marks an image not uploaded yet.
 */
public class ThreadAttachment implements Serializable {
    @SerializedName("Id")
    private String id;
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("FileType")
    private String fileType;
    @SerializedName("FileSize")
    private long fileSize;
    @SerializedName("FilePath")
    private String filePath;
    @SerializedName("Tag")
    private int tag;

    public ThreadAttachment(String id, String fileName, String fileType, long fileSize, String filePath, int tag) {
        this.id = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.tag = tag;
    }

    public ThreadAttachment(int tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public int getTag() {
        return tag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThreadAttachment && ((ThreadAttachment) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }
}
