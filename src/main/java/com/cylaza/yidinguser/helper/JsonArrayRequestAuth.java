package com.cylaza.yidinguser.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JsonArrayRequest with a JSON object body that also sends the signed-in user's access token
 * as "Authorization: Bearer ...". Without a token it goes out as a plain request.
 */
public class JsonArrayRequestAuth extends JsonArrayRequest {

    public JsonArrayRequestAuth(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Common.withAuthorization(super.getHeaders());
    }
}
