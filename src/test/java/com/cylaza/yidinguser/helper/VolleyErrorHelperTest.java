/*
 * Checks the toast text VolleyErrorHelper.handleError leaves for four failures: a timeout, a 404
 * with a JSON Message, a 500 with an HTML body and a 400 whose Message is null. Each case goes
 * through toastFor, which calls the helper with the Robolectric application context and reads back
 * the latest toast that ShadowToast recorded.
 */
package com.cylaza.yidinguser.helper;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cylaza.yidinguser.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The toast VolleyErrorHelper shows for each kind of failure. */
@RunWith(RobolectricTestRunner.class)
public class VolleyErrorHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String toastFor(VolleyError error) {
        VolleyErrorHelper.handleError(error, context);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds a ServerError that carries a response: the status, the body as UTF-8 bytes, no
     * headers and notModified false.
     */
    private static ServerError answered(int status, String body) {
        return new ServerError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void noAnswerServerMessageOrServerException() {
        assertEquals(context.getString(R.string.network_exception), toastFor(new TimeoutError()));
        // A JSON body with a Message string is shown as it stands, not replaced by a resource
        // text.
        assertEquals("问题不存在。", toastFor(answered(404, "{\"Message\":\"问题不存在。\"}")));
        assertEquals(context.getString(R.string.server_exception), toastFor(answered(500, "<html>error</html>")));
        // A Message of null falls back to the generic server text, as the non-JSON body above
        // does.
        assertEquals(context.getString(R.string.server_exception), toastFor(answered(400, "{\"Message\":null}")));
    }
}
