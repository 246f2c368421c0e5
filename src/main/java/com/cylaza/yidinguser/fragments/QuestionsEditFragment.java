/*
 * Shows a paged list of threads fetched by POSTing a page index and a fixed status value to the
 * UserThreads endpoint, adding each page to one shared list. onCreateView binds views, registers
 * on the bus, attaches the adapter and endless-scroll listener, then requests page 0. Scrolling
 * asks for later pages. A swipe refresh or a ThreadEvent cancels the tagged request, clears the
 * list and reloads from page 0. The loadingStatus flag keeps requests single-flight and is cleared
 * in both Volley callbacks; unlike the error path, the success path hides the spinner through a
 * posted Runnable.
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
import com.cylaza.yidinguser.adapters.QuestionsEditAdapter;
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

public class QuestionsEditFragment extends Fragment {

    @Bind(R.id.rv_threads)
    RecyclerView rvThreads;
    private QuestionsEditAdapter questionsAdapter;
    private List<Thread> threads;
    /**
     * In-flight guard for loadData. It is set when a request is queued and cleared when it
     * succeeds or fails. While it is true, new loads are dropped and touches on the list are
     * consumed.
     */
    private boolean loadingStatus = false;
    @Bind(R.id.swipeContainer) public SwipeRefreshLayout swipeContainer;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * Every request is queued under this tag; refresh and the event handler cancel by it before
     * reloading.
     */
    private final String tag_json_obj = "question_edit_req";
    /**
     * Sent as-is as the "status" field of each request body.
     */
    private String status = "-10";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions1, container, false);
        ButterKnife.bind(this, view);
        // Must stay paired with unregister in onDestroyView, so ThreadEvent is handled only while
        // the view exists.
        EventBus.getDefault().register(this);
        // New per view; responses append here and then notify the adapter built on this list.
        threads = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());


        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Pages requested while a load is pending are dropped by loadData's guard, not
                // queued.
                loadData(current_page );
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
                // The swipe gesture had already shown the spinner, so loadData skipped posting;
                // this hides it immediately after queueing rather than on response.
                swipeContainer.setRefreshing(false);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.hintColor3);

        questionsAdapter = new QuestionsEditAdapter(threads);
        rvThreads.setAdapter(questionsAdapter);
        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);
        rvThreads.setHasFixedSize(true);
        // Returning true swallows the touch, so the list cannot be scrolled or tapped while
        // loading.
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loadingStatus;
            }
        });

        // Loads the first page; onLoadMore supplies later ones as the list scrolls.
        loadData(0);
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls swipeContainer and rvThreads, which is why both callbacks test
        // swipeContainer before touching it.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts to ThreadEvent rather than ReviewThreadEvent. The page in flight is cancelled, so it
     * cannot land in the cleared list, and the guard is cleared so the page-0 reload runs.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onThreadEvent(ThreadEvent event) {

        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        threads.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();

    }

    private void loadData(int pageIndex) {

        // A call while a request is pending is ignored outright.
        if (!loadingStatus) {
            loadingStatus = true;

            if (!swipeContainer.isRefreshing()){
                // View.post runs setRefreshing later on the UI thread, after the current pass,
                // such as after onCreateView has returned.
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                    }

                });
            }
            // For pageIndex 1 the body is {"index":"1","status":"-10"}; the values are strings
            // because the map is String to String.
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

                            // The anonymous TypeToken keeps the List<Thread> element type so Gson
                            // builds Thread objects.
                            Type listType = new TypeToken<List<Thread>>() {
                            }.getType();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Dates in the response must use exactly this pattern, with no zone or
                            // fraction, or Gson throws.
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Gson gson = gsonBuilder.create();
                            List<Thread> newList = gson.fromJson(response.toString(), listType);
                            // Adds to the existing list, so pages accumulate until a refresh or
                            // ThreadEvent clears it.
                            for(Thread item : newList){
                                threads.add(item);
                            }
                            questionsAdapter.notifyDataSetChanged();
                            // Lets the next onLoadMore or refresh start a request.
                            loadingStatus = false;
                            // The null check runs now, but setRefreshing(false) runs later from
                            // the view's queue, unlike the error path below, which calls it
                            // directly.
                            if (swipeContainer != null)
                                swipeContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeContainer.setRefreshing(false);
                                    }
                                });
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Also cleared on failure; otherwise every later load would be skipped.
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
