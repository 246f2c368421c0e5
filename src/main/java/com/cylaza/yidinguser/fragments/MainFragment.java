/*
 * Shows the home feed: threads loaded page by page and a list of advertisements, both held in
 * lists shared with one MainAdapter. The advertisement request runs only from onCreateView and
 * replaces its list. Thread pages are appended, and loadingStatus allows one page request at a
 * time. The endless-scroll listener asks for later pages, pull-to-refresh cancels queued thread
 * requests, clears the threads and reloads page 0, and the floating button opens the thread screen
 * or the login screen depending on a saved login flag.
 */
package com.cylaza.yidinguser.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.activities.LoginActivity;
import com.cylaza.yidinguser.activities.ThreadActivity;
import com.cylaza.yidinguser.adapters.MainAdapter;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.listeners.EndlessRecyclerOnScrollListener;
import com.cylaza.yidinguser.model.Advertisement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainFragment extends Fragment {
    @Bind(R.id.rv_threads)
    RecyclerView rvThreads;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    @Bind(R.id.swipeContainer)
    public SwipeRefreshLayout swipeContainer;
    private MainAdapter mainAdapter;
    private List<Advertisement> advertisements;
    private List<com.cylaza.yidinguser.model.Thread> threads;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * True while a thread page is loading; loadData skips calls while it is set, and the list
     * consumes touches until it clears.
     */
    private boolean loadingStatus = false;
    SharedPreferences sharedPreferences;
    /**
     * Used for thread page requests only; the advertisement request uses its own local tag, so
     * refresh does not cancel it.
     */
    private final String tag_json_obj = "main_req";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_home);
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // fabClick reads the login flag from these same preferences.
        sharedPreferences = getActivity().getSharedPreferences("yidinguser", Context.MODE_PRIVATE);
        threads = new ArrayList<>();
        advertisements = new ArrayList<>();
        // Runs before mainAdapter is assigned below; this works because Volley delivers the reply
        // on the main thread, which can only happen after this method has returned.
        loadAdvertisement();

        final GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 1);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadData(current_page);
            }
        };

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels queued thread requests so a late page cannot land in the cleared list,
                // and clears loadingStatus so loadData(0) is not skipped; advertisements are not
                // reloaded here.
                AppController.getInstance().cancelPendingRequests(tag_json_obj);
                loadingStatus = false;
                threads.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                // The spinner goes off at once, while the page-0 request may still be running.
                swipeContainer.setRefreshing(false);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.hintColor3);

        // The adapter gets both lists and is notified whenever either request changes them.
        mainAdapter = new MainAdapter(threads, advertisements);
        rvThreads.setAdapter(mainAdapter);
        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);
        rvThreads.setHasFixedSize(true);
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true during a load consumes the touch, so the list cannot be scrolled
                // until the reply or the error arrives.
                return loadingStatus;
            }
        });

        if (!swipeContainer.isRefreshing()) {
            // Posted rather than called directly, so it runs after this method returns; the thread
            // request's callbacks turn it off.
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });
        }
        loadData(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.fab)
    public void fabClick() {
        // Read at the tap, so a login made while this view lives counts.
        boolean isLoggedIn = sharedPreferences.getBoolean("isloggedIn", false);
        // A missing flag counts as logged out and leads to the login screen.
        if (isLoggedIn) {
            Intent intent = new Intent(getContext(), ThreadActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MainFragment.this.getContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Fetches the whole advertisement list with a GET under a local tag that shadows the field, so
     * it is not cancelled along with thread requests and never touches loadingStatus.
     */
    private void loadAdvertisement() {
        String tag_json_obj = "json_advertisement_req";
        String url = Common.getBaseUrl() + "/api/advertisements/";

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Type listType = new TypeToken<List<Advertisement>>() {
                        }.getType();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        List<Advertisement> newList = gson.fromJson(response.toString(), listType);
                        // Cleared before filling, so each reply replaces the advertisements
                        // instead of appending to them.
                        advertisements.clear();
                        for (Advertisement item : newList) {
                            advertisements.add(item);
                        }
                        mainAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error is reported; the spinner and loadingStatus are left as they are.
                VolleyErrorHelper.handleError(error, getContext());
            }
        }
        );

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void loadData(int pageIndex) {
        if (!loadingStatus) {
            loadingStatus = true;
            // The page index is the last path segment; for example page 3 requests /api/Threads/3
            // on the base URL.
            String url = Common.getBaseUrl() + "/api/Threads/" + pageIndex;
            JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET, url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The TypeToken keeps the List element type for Gson, and dates are
                            // read as year-month-day, a literal T, then hours, minutes and
                            // seconds.
                            Type listType = new TypeToken<List<com.cylaza.yidinguser.model.Thread>>() {
                            }.getType();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();
                            List<com.cylaza.yidinguser.model.Thread> newList = gson.fromJson(response.toString(), listType);
                            // Pages are appended to threads; an empty reply adds nothing and only
                            // ends the load.
                            for (com.cylaza.yidinguser.model.Thread item : newList) {
                                threads.add(item);
                            }
                            mainAdapter.notifyDataSetChanged();
                            // Cleared only after the items are added, so the next page can then be
                            // requested.
                            loadingStatus = false;
                            // swipeContainer is null if the view was destroyed and unbound before
                            // the reply came back.
                            if (swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag on error lets a later scroll or refresh request the page
                    // again.
                    loadingStatus = false;
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                    VolleyErrorHelper.handleError(error, getContext());
                }
            }
            );

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }
}
