/*
 * Shows a growing list of threads for status "10", fetched page by page with a POST to
 * /api/UserThreads. Every load goes through loadData. loadData is guarded by loadingStatus so only
 * one request is in flight, and it appends each parsed page to the threads list that the adapter
 * also holds. The first page loads on view creation and later pages load when the scroll listener
 * asks. A pull-to-refresh or a posted ThreadEvent starts over: it cancels this tab's queued
 * requests, clears the list, reloads index 0 and resets the scroll listener. The fragment is
 * registered on the EventBus between onCreateView and onDestroyView.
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
import com.cylaza.yidinguser.adapters.Questions1Adapter;
import com.cylaza.yidinguser.events.ThreadEvent;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class Questions1Fragment extends Fragment {

    @Bind(R.id.rv_threads)
    RecyclerView rvThreads;

    @Bind(R.id.swipeContainer)
    public SwipeRefreshLayout swipeContainer;

    /**
     * The adapter is built over the same threads list, so appending to it and calling
     * notifyDataSetChanged updates the display.
     */
    private Questions1Adapter questions1Adapter;
    private List<Thread> threads;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * True from the moment loadData queues a request until its response or error arrives; while
     * true, loadData does nothing and touches on the list are swallowed.
     */
    private boolean loadingStatus = false;
    /**
     * Marks this tab's requests in the shared queue so cancelPendingRequests removes only them.
     */
    private final String tag_json_obj = "question1_req";
    /**
     * Sent unchanged as the "status" field of every request; the second tab sends "20" instead.
     */
    private String status = "10";

    public Questions1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_questions1, container, false);
        ButterKnife.bind(this, view);
        // Lets onThreadEvent receive events; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        threads = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The page number from the scroll listener is passed straight through as the request's
        // index.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadData(current_page);
            }
        };

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cancelling first stops an older page that is still in flight from appending
                // stale items after the list is cleared. Resetting the flag keeps loadData from
                // skipping the reload.
                AppController.getInstance().cancelPendingRequests(tag_json_obj);
                loadingStatus = false;

                threads.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                // The spinner is hidden at once. loadData saw the layout already refreshing from
                // the pull gesture, so it posted no spinner of its own.
                swipeContainer.setRefreshing(false);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.hintColor3);


        questions1Adapter = new Questions1Adapter(threads);
        rvThreads.setAdapter(questions1Adapter);

        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);

        // Item changes never resize the RecyclerView itself, so it can skip relayout of its
        // bounds.
        rvThreads.setHasFixedSize(true);

        // Returning true consumes the touch, so the list cannot be scrolled or tapped while a page
        // is loading.
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return loadingStatus;
            }
        });

        // Posted so the spinner is set after the layout is attached and measured, where an
        // immediate call might not show.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // Loads page 0 on creation. If the posted spinner has not run yet, loadData posts one too,
        // which is harmless.
        loadData(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    // Called on the main thread when a ThreadEvent is posted; reloads from the first page
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onThreadEvent(ThreadEvent event) {
        // Same reset sequence as onRefresh: the page in flight is cancelled first.
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        threads.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();
    }

    /**
     * A call made while a request is in flight is dropped. Otherwise it POSTs the page index with
     * this tab's status. For pageIndex 2 the body is {"index":"2","status":"10"}, with both values
     * as strings because the map holds strings.
     */
    private void loadData(int pageIndex) {

        if (!loadingStatus) {
            loadingStatus = true;
            // Shows the spinner only when it is not already showing, posted to the UI thread's
            // queue.
            if (!swipeContainer.isRefreshing()) {
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                    }
                });
            }


            // params here
            Map<String, String> params = new HashMap<>();
            params.put("index", String.valueOf(pageIndex));
            params.put("status", status);


            JSONObject jsonObject = new JSONObject(params);


            // url here
            String url = Common.getBaseUrl() + "/api/UserThreads";

            // The authenticated request expects a JSON array as the response body, which
            // onResponse turns into Thread objects.
            JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST,
                    url, jsonObject,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            // The anonymous TypeToken subclass keeps the generic List<Thread>
                            // type, which a plain class literal cannot express for Gson.
                            Type listType = new TypeToken<List<Thread>>() {
                            }.getType();

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Date fields are parsed as year-month-day, a literal T, then
                            // hours:minutes:seconds, with no zone or fraction.
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();

                            List<Thread> newList = gson.fromJson(response.toString(), listType);

                            // Items are appended rather than replaced so pages build up; only
                            // refresh or a ThreadEvent empties the list beforehand.
                            for (Thread item : newList) {
                                threads.add(item);
                            }

                            questions1Adapter.notifyDataSetChanged();
                            // The flag clears only after the items are in place, so the next
                            // scroll-triggered page cannot interleave.
                            loadingStatus = false;

                            // The null check covers a response that lands after onDestroyView has
                            // unbound the view.
                            if (swipeContainer != null) swipeContainer.setRefreshing(false);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The flag is cleared on failure as well, otherwise no later load
                            // could ever start.
                            loadingStatus = false;
                            if (swipeContainer != null) swipeContainer.setRefreshing(false);

                            VolleyErrorHelper.handleError(error, getContext());
                        }
                    });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }

}
