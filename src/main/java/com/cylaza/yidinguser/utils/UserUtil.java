package com.cylaza.yidinguser.utils;

/**
 * Checks of the account fields, matching the limits that username_length_error and
 * password_length_error state.
 */
public class UserUtil {

    private static final int USERNAME_MIN_LENGTH = 4;
    private static final int USERNAME_MAX_LENGTH = 20;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * True when the user name has 4 to 20 characters.
     */
    public static boolean validateUsernameLength(String username) {
        return username.length() >= USERNAME_MIN_LENGTH && username.length() <= USERNAME_MAX_LENGTH;
    }

    /**
     * True when the password has 6 to 20 characters.
     */
    public static boolean validatePasswordlength(String password) {
        return password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * True when a password was entered, i.e. it is not empty.
     */
    public static boolean validatePasswordEmpty(String password) {
        return !password.isEmpty();
    }

    /**
     * True when the confirmation repeats the password exactly.
     */
    public static boolean validatePasswordEqual(String password, String password2) {
        return password.equals(password2);
    }
}
