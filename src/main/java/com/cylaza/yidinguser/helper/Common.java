package com.cylaza.yidinguser.helper;

import com.cylaza.yidinguser.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by every screen: the server's base URL and the URLs built on it, the signed-in
 * user's access token and the last loaded user.
 */
public class Common {

    /**
     * Base URL without a trailing slash, set from the base_url string at start.
     */
    private static String baseUrl;
    /**
     * Bearer token of the signed-in user; null when signed out.
     */
    private static String accessToken;
    private static User user;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        Common.baseUrl = baseUrl;
    }

    /**
     * A String.format pattern with one %s for an image file name.
     */
    public static String getImageUrl() {
        return getBaseUrl() + "/Uploads/%s";
    }

    /**
     * Folder of the uploaded images; callers add "/" and the file name.
     */
    public static String getBase_image_url() {
        return getBaseUrl() + "/Uploads";
    }

    /**
     * Folder of the user avatars; callers add "/" and the file name.
     */
    public static String getBase_user_avatar_url() {
        return getBaseUrl() + "/Avatars/User";
    }

    /**
     * Folder of the expert avatars; callers add "/" and the file name.
     */
    public static String getBase_expert_avatar_url() {
        return getBaseUrl() + "/Avatars/Expert";
    }

    /**
     * Folder of the advertisement images, ending in "/"; callers append the file name directly.
     */
    public static String getBase_ad_url() {
        return getBaseUrl() + "/Ads/";
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        Common.accessToken = accessToken;
    }

    /**
     * The given headers plus "Authorization: Bearer ..." while a user is signed in.
     */
    public static Map<String, String> withAuthorization(Map<String, String> headers) {
        Map<String, String> result = new HashMap<>(headers);
        if (accessToken != null) {
            result.put("Authorization", "Bearer " + accessToken);
        }
        return result;
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        Common.user = user;
    }
}
