/*
 * Gson fills the fields from the JSON keys in SerializedName, turning ReviewDate into a Date with
 * the date format of the Gson instance that parses it; there are only getters, so a Review does
 * not change once parsed.
 */
package com.cylaza.yidinguser.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The user's review of an answered thread.
 */
public class Review {
    @SerializedName("ReviewDate")
    private Date reviewDate;
    /**
     * Ratings from 1 to 5.
     */
    @SerializedName("Value1")
    private float value1;
    @SerializedName("Value2")
    private float value2;
    @SerializedName("Value3")
    private float value3;
    /**
     * The chosen review tags, comma-separated.
     */
    @SerializedName("Content")
    private String content;

    public Date getReviewDate() {
        return reviewDate;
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

    public String getContent() {
        return content;
    }
}
