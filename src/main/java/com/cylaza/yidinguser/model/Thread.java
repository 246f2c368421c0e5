/*
 * Gson maps the JSON keys in SerializedName onto the fields, and the few setters let a screen fill
 * in the content, category, visibility and attachments of a thread before sending it, or change
 * its status. writeToParcel and the Parcel constructor handle every field in one identical order:
 * dates go through writeDate and readDate, the public flag travels as a byte and the attachment
 * list goes through Java serialization. A new field must take the same position in both methods.
 */
package com.cylaza.yidinguser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * A consultation thread as the server sends and takes it. Screens pass it to each other as the
 * "thread" extra.
 */
public class Thread implements Parcelable {
    @SerializedName("Id")
    private String id;
    @SerializedName("Content")
    private String content;
    /**
     * Comma-separated file names of the thread's images.
     */
    @SerializedName("ImageList")
    private String imageList;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("UserAvatar")
    private String userAvatar;
    @SerializedName("PostDate")
    private Date postDate;
    @SerializedName("ModifiedOn")
    private Date modifiedOn;
    @SerializedName("ReplyDate")
    private Date replyDate;
    @SerializedName("Number")
    private String number;
    @SerializedName("Status")
    private int status;
    @SerializedName("StatusName")
    private String statusName;
    @SerializedName("Reason")
    private String reason;
    @SerializedName("ProcessedExpertId")
    private String processedExpertId;
    @SerializedName("ProcessedExpertName")
    private String processedExpertName;
    @SerializedName("ProcessedExpertAvatar")
    private String processedExpertAvatar;
    @SerializedName("ReplyName")
    private String replyName;
    @SerializedName("ReplyAge")
    private String replyAge;
    @SerializedName("ReplyValue")
    private String replyValue;
    @SerializedName("ReplyResult")
    private String replyResult;
    @SerializedName("CategoryId")
    private int categoryId;
    @SerializedName("IsPublic")
    private boolean isPublic;
    /**
     * Starts as an empty list, so a thread built with new Thread() can have attachments added
     * without a null check.
     */
    @SerializedName("ThreadAttachments")
    private ArrayList<ThreadAttachment> threadAttachments = new ArrayList<>();
    @SerializedName("AttachmentsNumber")
    private int attachmentsNumber;

    /**
     * Used to build a thread locally before the setters fill it; Gson also calls a no-argument
     * constructor when one exists, so the field initializers apply to parsed threads too.
     */
    public Thread() {
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageList() {
        return imageList;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public Date getPostDate() {
        return postDate;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public Date getReplyDate() {
        return replyDate;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getReason() {
        return reason;
    }

    public String getProcessedExpertId() {
        return processedExpertId;
    }

    public String getProcessedExpertName() {
        return processedExpertName;
    }

    public String getProcessedExpertAvatar() {
        return processedExpertAvatar;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyAge() {
        return replyAge;
    }

    public String getReplyValue() {
        return replyValue;
    }

    public String getReplyResult() {
        return replyResult;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public ArrayList<ThreadAttachment> getThreadAttachments() {
        return threadAttachments;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this thread.
     */
    public void setThreadAttachments(ArrayList<ThreadAttachment> threadAttachments) {
        this.threadAttachments = threadAttachments;
    }

    public int getAttachmentsNumber() {
        return attachmentsNumber;
    }

    public void setAttachmentsNumber(int attachmentsNumber) {
        this.attachmentsNumber = attachmentsNumber;
    }

    /**
     * The cast is unchecked because readSerializable returns a plain Serializable. Values must be
     * read in exactly the order writeToParcel wrote them, since a Parcel carries no field names.
     */
    @SuppressWarnings("unchecked")
    protected Thread(Parcel in) {
        id = in.readString();
        content = in.readString();
        imageList = in.readString();
        userName = in.readString();
        userAvatar = in.readString();
        // Each date takes one long slot, so readDate is called once per date, in the same order in
        // which writeDate wrote them.
        postDate = readDate(in);
        modifiedOn = readDate(in);
        replyDate = readDate(in);
        number = in.readString();
        status = in.readInt();
        statusName = in.readString();
        reason = in.readString();
        processedExpertId = in.readString();
        processedExpertName = in.readString();
        processedExpertAvatar = in.readString();
        replyName = in.readString();
        replyAge = in.readString();
        replyValue = in.readString();
        replyResult = in.readString();
        categoryId = in.readInt();
        // The boolean travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isPublic = in.readByte() != 0;
        // The whole list comes back through Java serialization, so when it is written the
        // ArrayList and every ThreadAttachment in it must be Serializable.
        threadAttachments = (ArrayList<ThreadAttachment>) in.readSerializable();
        attachmentsNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(imageList);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        writeDate(dest, postDate);
        writeDate(dest, modifiedOn);
        writeDate(dest, replyDate);
        dest.writeString(number);
        dest.writeInt(status);
        dest.writeString(statusName);
        dest.writeString(reason);
        dest.writeString(processedExpertId);
        dest.writeString(processedExpertName);
        dest.writeString(processedExpertAvatar);
        dest.writeString(replyName);
        dest.writeString(replyAge);
        dest.writeString(replyValue);
        dest.writeString(replyResult);
        dest.writeInt(categoryId);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeSerializable(threadAttachments);
        dest.writeInt(attachmentsNumber);
    }

    /**
     * A date travels as its epoch milliseconds, -1 standing for null.
     */
    private static void writeDate(Parcel dest, Date date) {
        // Example: a date 1500 ms after the epoch is written as 1500, and a null date as -1, which
        // readDate turns back into null.
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field to rebuild Thread objects, and arrays of
     * them, from a Parcel, as when a screen reads the thread extra.
     */
    public static final Creator<Thread> CREATOR = new Creator<Thread>() {
        @Override
        public Thread createFromParcel(Parcel in) {
            return new Thread(in);
        }

        @Override
        public Thread[] newArray(int size) {
            return new Thread[size];
        }
    };
}
