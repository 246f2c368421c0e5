package com.cylaza.yidinguser.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A StringRequest that also sends the signed-in user's access token as
 * "Authorization: Bearer ...". Callers override getParams() for a form-encoded POST body.
 */
public class StringRequestAuth extends StringRequest {

    public StringRequestAuth(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Common.withAuthorization(super.getHeaders());
    }
}
