package com.cylaza.yidinguser.model;

/**
 * One editable row of the user-info list: the field's key sent to the server as "Type", its
 * label and its current value.
 */
public class UserInfo {
    private String type;
    private String typeName;
    private String value;
    private boolean required;

    public UserInfo(String type, String typeName, String value, boolean required) {
        this.type = type;
        this.typeName = typeName;
        this.value = value;
        this.required = required;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }
}
