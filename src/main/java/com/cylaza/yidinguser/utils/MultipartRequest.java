package com.cylaza.yidinguser.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cylaza.yidinguser.helper.Common;

import java.util.Map;

/**
 * A POST of a prebuilt multipart body (see FileUtil) that hands the raw NetworkResponse to its
 * listener. Uploads belong to the signed-in user, so it sends the access token like the Auth
 * requests in helper.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> mListener;
    private final String mMimeType;
    private final byte[] mMultipartBody;

    /**
     * @param params        form fields; unused, since the body is given whole
     * @param mimeType      the body's content type, FileUtil.mimeType
     * @param multipartBody every part and the closing boundary line
     */
    public MultipartRequest(String url, Map<String, String> params, String mimeType, byte[] multipartBody,
                            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mMimeType = mimeType;
        this.mMultipartBody = multipartBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Common.withAuthorization(super.getHeaders());
    }

    @Override
    public String getBodyContentType() {
        return mMimeType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mMultipartBody;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
