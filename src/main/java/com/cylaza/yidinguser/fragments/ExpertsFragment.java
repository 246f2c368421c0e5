/*
 * Shows a paged, searchable list of experts fetched from a search endpoint, with each page
 * appended to one list shared with the adapter. loadData posts a JSON body with the current
 * keyword and page index, and the loadingStatus flag allows one request at a time; it is cleared
 * on success or error. Reaching the end of the list asks for the next page through the
 * endless-scroll listener. Pull-to-refresh and search submissions cancel queued requests by tag,
 * clear the list, reload page 0 and reset the scroll listener.
 */
package com.cylaza.yidinguser.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.cylaza.yidinguser.adapters.ExpertsAdapter;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonArrayRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.listeners.EndlessRecyclerOnScrollListener;
import com.cylaza.yidinguser.model.Expert;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertsFragment extends Fragment {
    @Bind(R.id.rv_experts) RecyclerView rvExperts;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * True while a page request is in flight; loadData does nothing while it is set, and the
     * list's touch listener consumes touches until it clears.
     */
    private boolean loadingStatus = false;
    private List<Expert> experts;
    private ExpertsAdapter expertsAdapter;
    /**
     * Passed with every request this fragment queues, so refresh and search can cancel them
     * together through cancelPendingRequests.
     */
    private final String tag_json_obj = "expert_req";
    private SearchView searchView;
    private String key = "";

    public ExpertsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_experts, container, false);
        // Must run before toolbar, swipeContainer or rvExperts is used below, because those fields
        // stay null until bound.
        ButterKnife.bind(this, view);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_home);
        actionBar.setTitle(R.string.experts);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The one list shared with the adapter; refresh and search clear and refill it rather than
        // replacing it, so the adapter keeps seeing the same object.
        experts = new ArrayList<>();
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadData(current_page);
            }
        };

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops any keyword, cancels queued requests so a late reply cannot land
                // in the cleared list, and clears loadingStatus so loadData(0) is not skipped
                // because of an older request.
                key = "";
                AppController.getInstance().cancelPendingRequests(tag_json_obj);
                loadingStatus = false;
                experts.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                // The spinner goes off at once, even though the page-0 request may still be
                // running.
                swipeContainer.setRefreshing(false);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.hintColor3);

        expertsAdapter = new ExpertsAdapter(experts);
        rvExperts.setAdapter(expertsAdapter);
        rvExperts.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvExperts.setLayoutManager(layoutManager);
        rvExperts.setHasFixedSize(true);
        rvExperts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while a page loads consumes the touch, so the list cannot be
                // scrolled until the reply or the error arrives.
                return loadingStatus;
            }
        });

        if (!swipeContainer.isRefreshing()) {
            // Posted to the view's message queue instead of called directly, so it runs after this
            // method returns; loadData's callbacks turn it off.
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });
        }
        loadData(0);
        // Without this, onCreateOptionsMenu is not called for this fragment and the search box
        // does not appear.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_experts, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // A submitted query goes to search, while typing alone triggers nothing.
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("请输入关键字搜索...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Queues one POST for pageIndex unless a request is already running; the body carries the
     * keyword, category and service fixed to "0", and CreatedOn ordering with ascending set to
     * false.
     */
    private void loadData(int pageIndex) {
        if (!loadingStatus) {
            loadingStatus = true;
            Map<String, String> map = new HashMap<>();
            map.put("key", key);
            map.put("category", "0");
            map.put("service", "0");
            map.put("index", String.valueOf(pageIndex));
            map.put("orderBy", "CreatedOn");
            map.put("ascending", "false");

            // Every value goes out as a JSON string; for example page 2 is sent as "index":"2".
            JSONObject jsonObject = new JSONObject(map);

            String url = Common.getBaseUrl() + "/api/searchExperts/";

            JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST, url,
                    jsonObject,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The anonymous TypeToken subclass keeps the List<Expert> element type
                            // that Gson needs, and dates are read as year-month-day, a literal T,
                            // then hours, minutes and seconds.
                            Type listType = new TypeToken<List<Expert>>() {
                            }.getType();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();
                            List<Expert> newList = gson.fromJson(response.toString(), listType);
                            // Items are appended, so each page adds to the earlier ones; an empty
                            // reply adds nothing and only ends the load.
                            for (Expert item : newList) {
                                experts.add(item);
                            }
                            expertsAdapter.notifyDataSetChanged();
                            loadingStatus = false;
                            // swipeContainer is null if onDestroyView unbound the views before the
                            // reply came back.
                            if (swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag on error lets a later scroll, refresh or search try again.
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

    /**
     * Runs the same reset steps as pull-to-refresh, except that the new keyword is kept and the
     * spinner is left to loadData's callbacks.
     */
    private void search(String key) {
        this.key = key;
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        experts.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();
    }
}
