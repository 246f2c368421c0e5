/*
 * Probes UserUtil's length checks one character inside and outside each limit, and its empty and
 * equality checks.
 */
package com.cylaza.yidinguser.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account field checks at their limits: user names 4-20, passwords 6-20, confirmation exact. */
public class UserUtilTest {

    @Test
    public void lengthLimits() {
        assertFalse(UserUtil.validateUsernameLength("abc"));
        assertTrue(UserUtil.validateUsernameLength("abcd"));
        // Exactly 20 characters still passes; the 21-character name below fails.
        assertTrue(UserUtil.validateUsernameLength("a234567890b234567890"));
        assertFalse(UserUtil.validateUsernameLength("a234567890b234567890c"));

        assertFalse(UserUtil.validatePasswordlength("12345"));
        assertTrue(UserUtil.validatePasswordlength("123456"));
        assertTrue(UserUtil.validatePasswordlength("a234567890b234567890"));
        assertFalse(UserUtil.validatePasswordlength("a234567890b234567890c"));
    }

    @Test
    public void emptyAndEqual() {
        assertFalse(UserUtil.validatePasswordEmpty(""));
        // True means the field has content: "" fails while a lone space passes, so the check does
        // not trim.
        assertTrue(UserUtil.validatePasswordEmpty(" "));
        assertTrue(UserUtil.validatePasswordEqual("secret12", "secret12"));
        // The comparison is case-sensitive: one changed letter case makes the passwords differ.
        assertFalse(UserUtil.validatePasswordEqual("secret12", "Secret12"));
    }
}
