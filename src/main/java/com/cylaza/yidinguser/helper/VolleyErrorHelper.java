package com.cylaza.yidinguser.helper;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cylaza.yidinguser.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user why a request failed, in a short toast.
 */
public class VolleyErrorHelper {

    /**
     * No answer at all (timeout, no connection) shows network_exception. An answer from the
     * server shows the "Message" of its JSON body when it has one, else server_exception.
     */
    public static void handleError(VolleyError error, Context context) {
        String message;
        if (error instanceof TimeoutError || error instanceof NetworkError) {
            message = context.getString(R.string.network_exception);
        } else {
            message = getServerMessage(error.networkResponse);
            if (message == null || message.isEmpty()) {
                message = context.getString(R.string.server_exception);
            }
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The "Message" of a JSON body, or null when there is no body or it holds none.
     */
    private static String getServerMessage(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(new String(response.data, "UTF-8"));
            return obj.isNull("Message") ? null : obj.getString("Message");
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
