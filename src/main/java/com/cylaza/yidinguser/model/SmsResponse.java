package com.cylaza.yidinguser.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a request for an SMS code; Message tells why when HasError is set.
 */
public class SmsResponse {
    @SerializedName("HasError")
    private boolean hasError;
    @SerializedName("Message")
    private String message;

    public boolean isHasError() {
        return hasError;
    }

    public String getMessage() {
        return message;
    }
}
