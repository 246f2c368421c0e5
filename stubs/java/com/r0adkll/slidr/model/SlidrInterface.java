package com.r0adkll.slidr.model;

/**
 * Stand-in for the Slidr library's SlidrInterface (com.r0adkll:slidr is not served): the handle
 * Slidr.attach returns. While locked, the swipe-back gesture does nothing.
 */
public interface SlidrInterface {
    void lock();

    void unlock();
}
