/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.cylaza.yidinguser.events;

public class UserInfoEvent {
}
