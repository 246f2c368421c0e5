package com.cylaza.yidinguser;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.cylaza.yidinguser.activities.ExpertDetailsActivity;
import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.helper.Common;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The experts list pages, a search narrows it and a row opens the details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ExpertsTest {

    @Test
    public void expertsPageSearchAndOpenDetails() {
        Common.setAccessToken(null);
        try (Harness harness = Harness.start()) {
            MainActivity main = openExperts().get();
            RecyclerView list = main.findViewById(R.id.rv_experts);
            Harness.await(() -> list.getAdapter().getItemCount() == 10, 10_000);
            // Scrolling far past the end makes the list ask for its next page; 14 rows means that
            // page brought 4.
            list.scrollBy(0, 100_000);
            Harness.await(() -> list.getAdapter().getItemCount() == 14, 10_000);

            Toolbar toolbar = main.findViewById(R.id.toolbar);
            ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("瓷器", true);
            Harness.await(() -> list.getAdapter().getItemCount() == 2, 10_000);
            // Returns to the top so the first rows are laid out again; Harness.texts only sees
            // attached child views, and the click below needs a view holder at position 0.
            list.scrollToPosition(0);
            Harness.idleFor(100);
            assertTrue(Harness.texts(list).containsAll(Arrays.asList("冯德胜", "张国华")));
            // A second launcher's experts list, as after a login, keeps apart from this one.
            ActivityController<MainActivity> second = openExperts();
            assertEquals(2, list.getAdapter().getItemCount());
            second.pause().stop().destroy();

            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // started() passes the extras through a Parcel, as a real launch does, before the
            // details screen is built from them.
            ExpertDetailsActivity details = Robolectric.buildActivity(ExpertDetailsActivity.class,
                    HomeFeedTest.started(main, ExpertDetailsActivity.class)).setup().get();
            assertTrue(Harness.texts(details.findViewById(android.R.id.content)).containsAll(Arrays.asList(
                    "冯德胜", "瓷器", "专长：宋元名窑瓷器与窑口辨识", "从业二十六年", "823")));
            // The rings show Value1-3 and ReplyRate as percentages.
            int[] rings = {R.id.cpv1, R.id.cpv2, R.id.cpv3, R.id.cpv4};
            float[] percents = {94, 92, 94, 92};
            for (int i = 0; i < rings.length; i++) {
                // Reads each ring's field named value by reflection, with a tolerance of 0.01.
                assertEquals(percents[i], ReflectionHelpers.<Float>getField(details.findViewById(rings[i]), "value"), 0.01f);
            }

            // Refreshed without the keyword, then a page that fails leaves the list scrollable.
            Harness.refresh(list);
            // The refresh runs without the keyword, so the list goes back to a first page of 10.
            Harness.await(() -> list.getAdapter().getItemCount() == 10, 10_000);
            harness.dragAfterFailedPage(list);
        }
    }

    /** The launcher with the drawer's experts item tapped. */
    private static ActivityController<MainActivity> openExperts() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_experts, 0);
        // The drawer action does not add the list at once, so this runs the looper until
        // rv_experts exists.
        Harness.await(() -> main.get().findViewById(R.id.rv_experts) != null, 5_000);
        return main;
    }
}
