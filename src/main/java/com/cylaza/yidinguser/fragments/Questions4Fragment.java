/*
 * Lists threads page by page, POSTing a page index and a fixed status value to the UserThreads
 * endpoint and appending each returned array to a shared list. onCreateView sets up the views, bus
 * registration, adapter and endless-scroll listener, then loads page 0. The scroll listener asks
 * for later pages, while a swipe refresh or a ReviewThreadEvent cancels the tagged request, clears
 * the list and starts again at page 0. The loadingStatus flag is set before each request and
 * cleared in both Volley callbacks, so at most one request is pending at once.
 */
package com.cylaza.yidinguser.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.adapters.Questions4Adapter;
import com.cylaza.yidinguser.events.ReviewThreadEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonArrayRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.listeners.EndlessRecyclerOnScrollListener;
import com.cylaza.yidinguser.model.Thread;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Questions4Fragment extends Fragment {

    @Bind(R.id.rv_threads)
    RecyclerView rvThreads;
    private Questions4Adapter questions4Adapter;
    private List<Thread> threads;
    /**
     * Guards loadData. It is set when a request is queued and cleared when it succeeds or fails.
     * While it is true, loads are dropped and list touches are swallowed.
     */
    private boolean loadingStatus = false;
    @Bind(R.id.swipeContainer) public SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Tag shared by addToRequestQueue and cancelPendingRequests; refresh and the event handler use
     * it to drop the page in flight.
     */
    private final String tag_json_obj = "question4_req";
    /**
     * Copied into the "status" field of each request body.
     */
    private String status = "50";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions1, container, false);
        ButterKnife.bind(this, view);
        // Balanced by unregister in onDestroyView, so ReviewThreadEvent is handled only while the
        // view is alive.
        EventBus.getDefault().register(this);
        // Recreated with each view; the adapter below is built on it, and responses add to it
        // before notifying that adapter.
        threads = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // Any page requested while a load is pending is dropped by the guard in loadData,
                // not retried.
                loadData(current_page);
            }
        };
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppController.getInstance().cancelPendingRequests(tag_json_obj);
                loadingStatus = false;
                threads.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                // The gesture itself turned the spinner on, so loadData did not post one; this
                // turns it off right after queueing, before the response comes back.
                swipeContainer.setRefreshing(false);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.hintColor3);

        questions4Adapter = new Questions4Adapter(threads);
        rvThreads.setAdapter(questions4Adapter);
        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);
        rvThreads.setHasFixedSize(true);
        // Returning true consumes the touch, so the list cannot be scrolled or tapped while a page
        // is loading.
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loadingStatus;
            }
        });

        // First page; further pages come from onLoadMore as the user scrolls.
        loadData(0);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null; the callbacks test swipeContainer for null
        // because a response can land after this.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels the page in flight, so it cannot land in the cleared list, and resets the guard so
     * the page-0 reload goes through.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReviewThreadEvent(ReviewThreadEvent event) {

        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        threads.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();

    }

    private void loadData(int pageIndex) {

        // Single-flight check: if a request is still pending, this call does nothing.
        if (!loadingStatus) {
            loadingStatus = true;

            if (!swipeContainer.isRefreshing()){
                // Posting runs setRefreshing after the current pass on the UI thread, such as
                // after onCreateView returns.
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                    }

                });
            }

            // pageIndex 3 gives the body {"index":"3","status":"50"}, with both values sent as
            // strings.
            Map<String, String> map= new HashMap<>();
            map.put("index", String.valueOf(pageIndex));
            map.put("status", status);

            JSONObject jsonObject = new JSONObject(map);

            String url = Common.getBaseUrl() + "/api/UserThreads";

            JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST,
                    url, jsonObject,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            // The TypeToken subclass carries the List<Thread> generic type to
                            // Gson, which a plain List.class would lose.
                            Type listType = new TypeToken<List<Thread>>() {
                            }.getType();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Response dates must be in this exact form, without zone or
                            // milliseconds, or parsing throws.
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();
                            List<Thread> newList = gson.fromJson(response.toString(), listType);
                            // Results are appended, so earlier pages stay; clearing happens only
                            // in refresh and the event handler.
                            for (Thread item : newList) {
                                threads.add(item);
                            }
                            questions4Adapter.notifyDataSetChanged();
                            // Reopens loadData for the next onLoadMore or refresh.
                            loadingStatus = false;
                            if (swipeContainer != null)
                                swipeContainer.setRefreshing(false);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Cleared on failure too, or every later load would be dropped.
                    loadingStatus = false;
                    if (swipeContainer != null)
                        swipeContainer.setRefreshing(false);
                    VolleyErrorHelper.handleError(error, getContext());
                }
            });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        }

    }
}
