package com.cylaza.yidinguser.listeners;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylaza.yidinguser.Harness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Which pages the listener asks for as a list of 100 px rows in a 640 px window is scrolled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EndlessRecyclerOnScrollListenerTest {
    private int rows;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return rows;
        }
    };

    private void arrive(RecyclerView list, int count) {
        rows = count;
        adapter.notifyDataSetChanged();
        Harness.idleFor(50);
    }

    @Test
    public void asksForEachNextPageOnceItArrivedAndStartsOverAfterReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        activity.setContentView(list);
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int current_page) {
                pages.add(current_page);
            }
        };
        list.addOnScrollListener(listener);

        arrive(list, 1);              // only the feed's ad row, laid out: no request
        arrive(list, 20);
        list.scrollBy(0, 300);        // far from the end: nothing yet
        list.scrollBy(0, 10_000);     // near the end: page 1
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);        // page 1 has not arrived: no new request
        arrive(list, 30);
        list.scrollBy(0, 10_000);     // page 1 arrived: page 2
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);        // page 2 has not come (or came empty): no page 3
        assertEquals("[1, 2]", pages.toString());

        listener.reset();
        arrive(list, 10);
        list.scrollBy(0, 10_000);     // a reloaded page 0: page 1 again
        assertEquals("[1, 2, 1]", pages.toString());
    }
}
