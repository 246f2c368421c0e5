package com.cylaza.yidinguser.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest that also sends the signed-in user's access token as
 * "Authorization: Bearer ...". Without a token it goes out as a plain request.
 */
public class JsonObjectRequestAuth extends JsonObjectRequest {

    public JsonObjectRequestAuth(int method, String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public JsonObjectRequestAuth(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Common.withAuthorization(super.getHeaders());
    }
}
