package com.cylaza.yidinguser;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.stubs.HeapPoolFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The application object. It starts Fresco before any SimpleDraweeView can inflate, reads the
 * base URL and the saved login into Common, and holds the one Volley queue every screen uses.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Encoded images are kept on the Java heap, so the pipeline needs no native memory chunk.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setPoolFactory(new HeapPoolFactory())
                .build();
        Fresco.initialize(this, config);

        Common.setBaseUrl(getString(R.string.base_url));

        // The same preferences and keys LoginActivity writes on a successful login.
        SharedPreferences sharedPreferences = getSharedPreferences("yidinguser", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("isloggedIn", false)) {
            Common.setAccessToken(sharedPreferences.getString("access_token", null));
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is created on first use and kept for the life of the process.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Tags the request, so that cancelPendingRequests with the same tag drops it, and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
