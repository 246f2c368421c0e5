/*
 * Shows a growing list of threads for status "20", paged from a POST to /api/UserThreads into a
 * RecyclerView with pull-to-refresh and endless scrolling. loadData is the single entry for
 * fetching. loadingStatus keeps one request in flight at a time, and each response is appended to
 * the threads list shared with the adapter. A pull-to-refresh cancels this tab's queued requests,
 * empties the list, reloads index 0 and resets the scroll listener. Unlike the first tab, it
 * neither listens for events nor hides the spinner itself on refresh.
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
import com.cylaza.yidinguser.adapters.Questions2Adapter;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonArrayRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.listeners.EndlessRecyclerOnScrollListener;
import com.cylaza.yidinguser.model.Thread;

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
public class Questions2Fragment extends Fragment {

    @Bind(R.id.rv_threads)
    RecyclerView rvThreads;

    @Bind(R.id.swipeContainer)
    public SwipeRefreshLayout swipeContainer;

    /**
     * Holds the same threads list passed at construction, so appends become visible after
     * notifyDataSetChanged.
     */
    private Questions2Adapter questions2Adapter;
    private List<Thread> threads;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Set while a request is outstanding, which blocks new loads and swallows touches on the list.
     */
    private boolean loadingStatus = false;
    /**
     * This tab's own tag, so a refresh here cancels no other tab's request.
     */
    private final String tag_json_obj = "question2_req";
    /**
     * Sent as the "status" value of every request from this tab.
     */
    private String status = "20";

    public Questions2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_questions1, container, false);
        // The layout is the same one Questions1Fragment inflates, so the ids bound here are
        // rv_threads and swipeContainer.
        ButterKnife.bind(this, view);

        threads = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Forwards the listener's page number as the request index.
                loadData(current_page);
            }
        };

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cancels before clearing so a page already in flight cannot append old data to
                // the emptied list. The flag is reset so the reload is not skipped.
                AppController.getInstance().cancelPendingRequests(tag_json_obj);
                loadingStatus = false;

                threads.clear();
                loadData(0);
                // The pull spinner stays visible until onResponse or onErrorResponse clears it,
                // since this handler does not hide it.
                endlessRecyclerOnScrollListener.reset();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.hintColor3);


        questions2Adapter = new Questions2Adapter(threads);
        rvThreads.setAdapter(questions2Adapter);

        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);

        // Tells the RecyclerView that item changes do not alter its own size.
        rvThreads.setHasFixedSize(true);

        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes touches while loading, so the list cannot be scrolled to trigger
                // another page.
                return loadingStatus;
            }
        });

        // The initial load posts the spinner itself, because nothing has started it yet.
        loadData(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * A call made while loadingStatus is true is ignored. Otherwise it POSTs the index and status.
     * For page 0 the body is {"index":"0","status":"20"}, with both values sent as strings.
     */
    private void loadData(int pageIndex) {

        if (!loadingStatus) {
            loadingStatus = true;
            // The spinner is started through a post only if it is not already showing.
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

            JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST,
                    url, jsonObject,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            // The TypeToken subclass preserves the List<Thread> element type for
                            // Gson.
                            Type listType = new TypeToken<List<Thread>>() {
                            }.getType();

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Matches timestamps written as date, literal T, then
                            // hours:minutes:seconds with no zone.
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();

                            List<Thread> newList = gson.fromJson(response.toString(), listType);

                            // Appends the page so results from successive indexes accumulate.
                            for (Thread item : newList) {
                                threads.add(item);
                            }

                            questions2Adapter.notifyDataSetChanged();
                            loadingStatus = false;

                            // Guards against a reply arriving after unbind has set swipeContainer
                            // to null.
                            if (swipeContainer != null) swipeContainer.setRefreshing(false);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Clearing the flag on error lets a refresh or scroll try again.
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
