package com.r0adkll.slidr.model;

/**
 * Stand-in for the Slidr library's SlidrPosition (com.r0adkll:slidr is not served): the screen edge
 * a swipe-back starts from. The app only uses LEFT.
 */
public enum SlidrPosition {
    LEFT
}
