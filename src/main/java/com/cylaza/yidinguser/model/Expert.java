/*
 * Gson fills the fields from the server's JSON keys named in SerializedName; after that the object
 * is only read through its getters. To pass it between screens, writeToParcel writes every field
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.cylaza.yidinguser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An expert of the search list, passed to ExpertDetailsActivity as the "expert" extra.
 */
public class Expert implements Parcelable {
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("SkillText")
    private String skillText;
    @SerializedName("Brief")
    private String brief;
    @SerializedName("Avatar")
    private String avatar;
    /**
     * Value1 to Value3 and ReplyRate are fractions from 0 to 1; the details screen shows them
     * multiplied by 100.
     */
    @SerializedName("Value1")
    private float value1;
    @SerializedName("Value2")
    private float value2;
    @SerializedName("Value3")
    private float value3;
    @SerializedName("ReplyRate")
    private float replyRate;
    @SerializedName("Experience")
    private String experience;
    @SerializedName("Vote")
    private int vote;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSkillText() {
        return skillText;
    }

    public String getBrief() {
        return brief;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getValue1() {
        return value1;
    }

    public float getValue2() {
        return value2;
    }

    public float getValue3() {
        return value3;
    }

    public float getReplyRate() {
        return replyRate;
    }

    public String getExperience() {
        return experience;
    }

    public int getVote() {
        return vote;
    }

    /**
     * A Parcel carries no field names, so this order must match writeToParcel exactly; a mismatch
     * shifts every later value, and a new field needs a slot at the same position in both.
     */
    protected Expert(Parcel in) {
        id = in.readString();
        name = in.readString();
        skillText = in.readString();
        brief = in.readString();
        avatar = in.readString();
        value1 = in.readFloat();
        value2 = in.readFloat();
        value3 = in.readFloat();
        replyRate = in.readFloat();
        experience = in.readString();
        vote = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(skillText);
        dest.writeString(brief);
        dest.writeString(avatar);
        dest.writeFloat(value1);
        dest.writeFloat(value2);
        dest.writeFloat(value3);
        dest.writeFloat(replyRate);
        dest.writeString(experience);
        dest.writeInt(vote);
    }

    /**
     * 0 because the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Expert instances, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<Expert> CREATOR = new Creator<Expert>() {
        @Override
        public Expert createFromParcel(Parcel in) {
            return new Expert(in);
        }

        @Override
        public Expert[] newArray(int size) {
            return new Expert[size];
        }
    };
}
