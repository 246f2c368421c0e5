/*
 * Shows a paged list of threads, fetched by POSTing a page index and a fixed status value to the
 * UserThreads endpoint. onCreateView binds the views, registers on the event bus, wires the
 * adapter and scroll listener, and loads page 0. Later pages come through the scroll listener's
 * onLoadMore. A swipe refresh or a ReviewThreadEvent cancels the tagged request, empties the list
 * and reloads from page 0. Every path goes through loadingStatus, so only one request runs at a
 * time, and the Volley callbacks append results and clear the flag.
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
import com.cylaza.yidinguser.adapters.Questions3Adapter;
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

public class Questions3Fragment extends Fragment {

    @Bind(R.id.rv_threads)
    RecyclerView rvThreads;
    private Questions3Adapter questions3Adapter;
    private List<Thread> threads;
    /**
     * Guards loadData. It is set when a request is queued and cleared when it succeeds or fails.
     * While it is true, further loads are dropped and touches on the list are swallowed.
     */
    private boolean loadingStatus = false;
    @Bind(R.id.swipeContainer) public SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Every request is queued under this tag, and the refresh and event handlers pass it to
     * cancelPendingRequests to drop a pending page.
     */
    private final String tag_json_obj = "question3_req";
    /**
     * Sent unchanged as the "status" field of every request body.
     */
    private String status = "42";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_questions1, container, false);
        ButterKnife.bind(this, view);

        // Paired with unregister in onDestroyView, so events are delivered only while the view
        // exists; keep the two calls balanced across view re-creation.
        EventBus.getDefault().register(this);
        // A new list for each view; responses append to it and then notify the adapter built from
        // it below.
        threads = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Passes the listener's page number straight through; if a request is still in
                // flight, loadData drops it.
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
                // The swipe gesture has already shown the spinner, so loadData skipped its own
                // post; this hides it as soon as the request is queued, not when the response
                // arrives.
                swipeContainer.setRefreshing(false);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.hintColor3);

        questions3Adapter = new Questions3Adapter(threads);
        rvThreads.setAdapter(questions3Adapter);
        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);
        rvThreads.setHasFixedSize(true);
        // Returning true consumes the event, so scrolling and taps on the list are blocked until
        // the pending page finishes.
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loadingStatus;
            }
        });

        loadData(0);
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls rvThreads and swipeContainer, which is why the Volley callbacks check
        // swipeContainer for null: a response can arrive after this runs.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels the page in flight, so it cannot land in the cleared list, and clears the guard
     * before loadData(0) so the reload is not skipped.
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

        // A call made while a request is pending returns without doing anything; the skipped page
        // is not queued for later.
        if (!loadingStatus) {
            loadingStatus = true;

            if (!swipeContainer.isRefreshing()){
                // post defers the call to the view's message queue, so it takes effect after the
                // current pass, for example after onCreateView has returned the view.
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                    }

                });
            }

            // For pageIndex 2 the body becomes {"index":"2","status":"42"}; both values are JSON
            // strings because the map holds Strings.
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

                            // The anonymous TypeToken subclass keeps the generic List<Thread>
                            // type, so Gson builds Thread objects rather than plain maps.
                            Type listType = new TypeToken<List<Thread>>() {
                            }.getType();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Date fields in the response must match this pattern, with no zone or
                            // fractional seconds, or Gson throws while parsing.
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();
                            List<Thread> newList = gson.fromJson(response.toString(), listType);
                            // Appends rather than replaces, so pages accumulate; only refresh and
                            // the event handler empty the list.
                            for (Thread item : newList) {
                                threads.add(item);
                            }
                            questions3Adapter.notifyDataSetChanged();
                            loadingStatus = false;
                            if (swipeContainer != null)
                                swipeContainer.setRefreshing(false);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // The guard is cleared on failure as well; otherwise loadData would ignore
                    // every later call.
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
