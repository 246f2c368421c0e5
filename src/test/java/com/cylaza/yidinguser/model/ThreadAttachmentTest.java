/*
 * Checks that ThreadAttachment equality and hash code depend on the tag alone. This lets a bare
 * tag-only instance find and remove a fully described upload in a list.
 */
package com.cylaza.yidinguser.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A slot's attachment is found and removed by a bare new ThreadAttachment(tag). */
public class ThreadAttachmentTest {

    @Test
    public void attachmentsAreEqualByTagAlone() {
        ThreadAttachment uploaded = new ThreadAttachment("id", "a.png", "image/png", 10, "/Uploads/a.png", 8002);
        assertTrue(new ThreadAttachment(8002).equals(uploaded));
        assertEquals(new ThreadAttachment(8002).hashCode(), uploaded.hashCode());
        assertFalse(new ThreadAttachment(8003).equals(uploaded));
        // A boxed Integer with the same number is not equal: only another ThreadAttachment can
        // match.
        assertFalse(uploaded.equals(8002));

        List<ThreadAttachment> slots = new ArrayList<>(Arrays.asList(new ThreadAttachment(8001), uploaded));
        assertTrue(slots.contains(new ThreadAttachment(8002)));
        // remove(Object) drops the first element equal to the probe, so slot 8002 goes and 8001
        // stays.
        slots.remove(new ThreadAttachment(8002));
        assertEquals(1, slots.size());
        assertEquals(8001, slots.get(0).getTag());
    }
}
