package com.cylaza.yidinguser.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's account.
 */
public class User {
    @SerializedName("UserName")
    private String userName;
    /**
     * File name of the avatar; null when none was uploaded.
     */
    @SerializedName("Avatar")
    private String avatar;
    @SerializedName("Point")
    private double point;
    @SerializedName("Money")
    private double money;
    @SerializedName("Name")
    private String name;
    @SerializedName("Sex")
    private String sex;
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("Email")
    private String email;
    @SerializedName("Address")
    private String address;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getPoint() {
        return point;
    }

    public double getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }
}
