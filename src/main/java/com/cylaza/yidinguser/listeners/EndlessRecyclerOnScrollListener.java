package com.cylaza.yidinguser.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled down near its end. The owner loads page 0
 * itself; onLoadMore then gets 1, 2, ..., each only after the previous page has arrived (the item
 * count has grown). A page that adds nothing ends the paging until reset().
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items may still be below the last visible one when the next page is requested.
     */
    private static final int visibleThreshold = 5;

    private final LinearLayoutManager mLinearLayoutManager;
    /**
     * Item count seen once the last page had arrived.
     */
    private int previousTotal = 0;
    /**
     * True while a requested page has not arrived yet; page 0 is loading at the start.
     */
    private boolean loading = true;
    private int current_page = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a scroll toward the end counts. Layout passes report dy 0, and MainAdapter's
        // advertisement row counts as an item before page 0 has arrived.
        if (dy <= 0) {
            return;
        }

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            current_page++;
            onLoadMore(current_page);
            loading = true;
        }
    }

    /**
     * Starts over for a list that was cleared and is loading page 0 again: the next call of
     * onLoadMore gets page 1.
     */
    public void reset() {
        previousTotal = 0;
        loading = true;
        current_page = 0;
    }

    public abstract void onLoadMore(int current_page);
}
