package com.cylaza.yidinguser;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cylaza.yidinguser.activities.AritcleActivity;
import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.MainViewActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.stubs.ApiServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, an ad's article and a feed thread's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class HomeFeedTest {
    static final String NEWEST = "21000000-0000-0000-0000-000000000001";

    @Before
    public void signedOut() {
        Common.setAccessToken(null);
        Common.setUser(null);
    }

    /**
     * The launcher with page 0 of the feed (ad row + 10 threads) and the ads' pages arrived, in both
     * orders: first as the answers come, then with them held until the feed has been laid out, as
     * on a phone. The first also pays this JVM's one-time loading, which would otherwise keep the
     * held answers past Volley's 2.5 s timeout.
     */
    private static MainActivity openFeed(Harness harness) {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        awaitFeed(first.get());
        first.pause().stop().destroy();
        ActivityController<MainActivity> held = Robolectric.buildActivity(MainActivity.class).create();
        synchronized (harness.server) {
            held.start().postCreate(null).resume().visible();
            assertEquals(0, ads(held.get().findViewById(R.id.rv_threads)).getAdapter().getCount());
        }
        awaitFeed(held.get());
        return held.get();
    }

    private static void awaitFeed(MainActivity main) {
        RecyclerView feed = main.findViewById(R.id.rv_threads);
        Harness.await(() -> feed.getAdapter().getItemCount() == 11 && ads(feed) != null && ads(feed).getChildCount() > 0, 10_000);
    }

    /** The ad row's pager; null until the list is laid out after a change. */
    private static ViewPager ads(RecyclerView feed) {
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(R.id.viewPager);
    }

    /**
     * The activity that from started last, checked to be screen, with its intent as that activity
     * gets it: extras marshalled through a Parcel.
     */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(HomeFeedTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void feedShowsAdsAndThreadsPagesAndRefreshes() {
        try (Harness harness = Harness.start()) {
            RecyclerView feed = openFeed(harness).findViewById(R.id.rv_threads);
            assertEquals(3, ads(feed).getAdapter().getCount());
            assertTrue(Harness.texts(feed).contains(harness.server.getThread(NEWEST).content));

            feed.scrollBy(0, 100_000);
            Harness.await(() -> feed.getAdapter().getItemCount() == 17, 10_000);
            // A second launcher, as a login starts, keeps its feed apart from this one.
            ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(17, feed.getAdapter().getItemCount());
            second.pause().stop().destroy();

            // The newest question, refreshed with new text and no photo, shows no photo.
            harness.server.getThread(NEWEST).content = "刷新后的内容";
            harness.server.getThread(NEWEST).imageList = "";
            feed.scrollToPosition(0);
            Harness.idleFor(100);
            Harness.await(() -> Harness.centre(photo(feed)) != 0, 10_000);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getParent();
            Harness.drag(swipe);
            assertTrue(swipe.isRefreshing());
            Harness.refresh(feed);
            Harness.await(() -> feed.getAdapter().getItemCount() == 11 && Harness.texts(feed).contains("刷新后的内容"), 10_000);
            Harness.idleFor(300);
            assertEquals(0, Harness.centre(photo(feed)));

            harness.dragAfterFailedPage(feed);
        }
    }

    /** The photo of the feed's first question. */
    private static View photo(RecyclerView feed) {
        return feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_background);
    }

    @Test
    public void tappingAnAdOpensItsArticle() {
        try (Harness harness = Harness.start()) {
            MainActivity main = openFeed(harness);
            RecyclerView feed = main.findViewById(R.id.rv_threads);
            ads(feed).getChildAt(0).findViewById(R.id.sdvImage).performClick();
            Intent intent = started(main, AritcleActivity.class);
            assertEquals("10000000-0000-0000-0000-000000000001", intent.getStringExtra("id"));

            AritcleActivity article = Robolectric.buildActivity(AritcleActivity.class, intent).setup().get();
            TextView title = article.findViewById(R.id.tv_title);
            Harness.await(() -> title.getText().length() > 0, 10_000);
            assertEquals("春季藏品公益鉴定会开始报名", title.getText().toString());
            assertTrue(((TextView) article.findViewById(R.id.tv_content)).getText().toString().startsWith("本次公益鉴定会"));
        }
    }

    @Test
    public void tappingAThreadShowsItsImagesAndTheExpertsReply() {
        try (Harness harness = Harness.start()) {
            MainActivity main = openFeed(harness);
            RecyclerView feed = main.findViewById(R.id.rv_threads);
            feed.findViewHolderForAdapterPosition(2).itemView.performClick();
            MainViewActivity view = Robolectric.buildActivity(MainViewActivity.class,
                    started(main, MainViewActivity.class)).setup().get();
            ApiServer.Thread thread = harness.server.getThread("21000000-0000-0000-0000-000000000002");
            assertEquals(2, ((ViewPager) view.findViewById(R.id.viewPager)).getAdapter().getCount());
            assertTrue(Harness.texts(view.findViewById(R.id.scrollView)).containsAll(Arrays.asList(
                    thread.content, "何晓东", thread.replyName, thread.replyAge, thread.replyValue, thread.replyResult)));
        }
    }
}
