/*
 * Signs in as the demo user and works the my-questions screen reached from the drawer. That screen
 * is a pager of five status tabs, each holding a RecyclerView filled from the stub server. The
 * tests change server records, sometimes while holding the server's lock so that answers are held
 * back, and then await what each tab lists. They also open the details, editor, review and history
 * screens from intents started by tapping rows. A second launcher opened later must load its own
 * lists, while the first launcher's tabs keep their earlier counts.
 */
package com.cylaza.yidinguser;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.ThreadDetailsActivity;
import com.cylaza.yidinguser.activities.ThreadEditActivity;
import com.cylaza.yidinguser.activities.ThreadHistoryDetailsActivity;
import com.cylaza.yidinguser.activities.ThreadReviewActivity;
import com.cylaza.yidinguser.events.ReviewThreadEvent;
import com.cylaza.yidinguser.events.ThreadEvent;
import com.cylaza.yidinguser.stubs.ApiServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My questions from the drawer, a question's details with edit and delete, the review of an
 * answered question and a reviewed question's history.
 */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {
    /**
     * Prefix without the final digit: appending "1" to "8" gives the ids of the demo user's eight
     * questions.
     */
    private static final String DEMO_THREAD = "20000000-0000-0000-0000-00000000000";

    @Test
    public void fiveTabsListTheQuestionsByStatus() {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            ActivityController<MainActivity> main = openMyQuestions();
            TabLayout tabs = main.get().findViewById(R.id.tab_layout);
            // Tab i must show these titles and list demo questions with these final digits, in
            // this order.
            String[] titles = {"待修改", "待鉴定", "鉴定中", "待评价", "已完成"};
            String[][] threads = {{"1", "2", "3"}, {"4"}, {"5"}, {"6", "7"}, {"8"}};
            for (int i = 0; i < 5; i++) {
                assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
                List<String> expected = new ArrayList<>();
                for (String n : threads[i]) expected.add(harness.server.getThread(DEMO_THREAD + n).content);
                View tab = tab(main, i);
                // Compared as an ordered list of demo contents, so a missing, extra or duplicated
                // question fails the wait.
                Harness.await(() -> listed(harness, tab).equals(expected), 10_000);
            }

            // Question 4, refreshed with new text and no photo, shows no photo.
            View waiting = tab(main, 1);
            // Wait for the photo to be laid out with a non-zero centre first, so the later zero
            // comes from the refresh.
            Harness.await(() -> Harness.centre(photo(waiting)) != 0, 10_000);
            harness.server.getThread(DEMO_THREAD + "4").content = "补充了说明";
            harness.server.getThread(DEMO_THREAD + "4").imageList = "";
            Harness.refresh(waiting.findViewById(R.id.rv_threads));
            Harness.await(() -> Harness.texts(waiting).contains("补充了说明"), 10_000);
            // Gives any late image load time to land before the photo is checked.
            Harness.idleFor(300);
            assertEquals(0, Harness.centre(photo(waiting)));

            // Home, then my questions again: the new pager shows the tabs' lists.
            select(main, R.id.nav_home);
            // Going home and back builds the pager again, so the lists must load again.
            select(main, R.id.nav_my_questions);
            ViewPager pager = main.get().findViewById(R.id.view_pager);
            String first = harness.server.getThread(DEMO_THREAD + "1").content;
            Harness.await(() -> Harness.texts(pager).contains(first), 10_000);

            // A second launcher, as after a login, lists one more question in each tab; these
            // tabs keep theirs.
            for (int i = 0; i < 5; i++) {
                View tab = tab(main, i);
                int size = threads[i].length;
                // Each tab first settles at its original size, so the later equality is not met
                // before loading has ended.
                Harness.await(() -> count(tab) == size, 10_000);
            }
            // Five public questions, one for each tab's status, so each tab of a fresh launcher
            // should list one more.
            giveDemo(harness, 0, 10, 20, 42, 50);
            ActivityController<MainActivity> second = openMyQuestions();
            for (int i = 0; i < 5; i++) {
                View tab = tab(second, i);
                int size = threads[i].length;
                Harness.await(() -> count(tab) == size + 1, 10_000);
                // The first launcher's tabs do not reload because another launcher opened.
                assertEquals(size, count(tab(main, i)));
            }
            second.pause().stop().destroy();
            main.pause().stop().destroy();
        }
    }

    @Test
    public void tabsListEachQuestionOnceWhileRequestsOverlapAndStayScrollableAfterAFailure() {
        try (Harness harness = Harness.start()) {
            // Twelve more questions for demo, so that each tab lists four and can scroll.
            giveDemo(harness, 0, 10, 10, 10, 20, 20, 20, 42, 42, 50, 50, 50);
            harness.signIn("demo");
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            RecyclerView[] lists = new RecyclerView[5];
            // While the tabs' first pages are on their way, the first tab is refreshed, a question
            // is saved and one is reviewed.
            synchronized (harness.server) {
                select(main, R.id.nav_my_questions);
                for (int i = 0; i < 5; i++) {
                    lists[i] = tab(main, i).findViewById(R.id.rv_threads);
                }
                Harness.refresh(lists[0]);
                EventBus.getDefault().post(new ThreadEvent());
                EventBus.getDefault().post(new ReviewThreadEvent());
            }
            for (RecyclerView list : lists) {
                Harness.await(() -> list.getAdapter().getItemCount() == 4, 10_000);
            }
            // A further idle period lets any duplicate answer arrive, so the count of 4 is checked
            // once the lists are settled.
            Harness.idleFor(300);
            for (RecyclerView list : lists) {
                assertEquals(4, list.getAdapter().getItemCount());
            }

            harness.dragAfterFailedPage(lists);
            main.pause().stop().destroy();
        }
    }

    @Test
    public void detailsEditOpensTheEditorAndDeleteDropsTheQuestion() {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            ActivityController<MainActivity> main = openMyQuestions();
            String id = DEMO_THREAD + "1";
            String content = harness.server.getThread(id).content;
            View tab = tab(main, 0);
            // The intent started by tapping the first tab's row for question 1.
            Intent intent = open(main, tab, content);
            ThreadDetailsActivity details = Robolectric.buildActivity(ThreadDetailsActivity.class, intent).setup().get();
            assertTrue(Harness.texts(details.getWindow().getDecorView()).contains(content));
            Toolbar toolbar = details.findViewById(R.id.toolbar);

            toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
            // The edit asks for confirmation before anything is sent.
            Harness.confirm();
            Harness.await(() -> shadowOf(details).peekNextStartedActivity() != null, 10_000);
            Intent edit = shadowOf(details).getNextStartedActivity();
            assertEquals(ThreadEditActivity.class.getName(), edit.getComponent().getClassName());
            // After the edit is confirmed, the server holds status -2 for the question, and the
            // first tab shows the "待提交" label.
            assertEquals(-2, harness.server.getThread(id).status);
            Harness.await(() -> Harness.texts(tab).contains("待提交"), 10_000);
            ThreadEditActivity editor = Robolectric.buildActivity(ThreadEditActivity.class, edit).setup().get();
            EditText editorContent = editor.findViewById(R.id.et_content);
            // The editor fills its text asynchronously, so the wait is for the full original
            // content.
            Harness.await(() -> content.equals(editorContent.getText().toString()), 10_000);

            // The delete is run from the same details toolbar after the editor has opened.
            toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
            Harness.confirm();
            Harness.await(details::isFinishing, 10_000);
            // The record is gone from the server.
            assertNull(harness.server.getThread(id));
            // The tab drops the row and keeps the two other questions of its original three.
            Harness.await(() -> !Harness.texts(tab).contains(content) && listed(harness, tab).size() == 2, 10_000);
            main.pause().stop().destroy();
        }
    }

    @Test
    public void reviewStoresRatingsAndTagsAndMovesToTheReviewedTab() {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            ActivityController<MainActivity> main = openMyQuestions();
            String id = DEMO_THREAD + "6";
            String content = harness.server.getThread(id).content;
            View toReview = tab(main, 3);
            View reviewed = tab(main, 4);
            ThreadReviewActivity review = Robolectric.buildActivity(ThreadReviewActivity.class,
                    open(main, toReview, content)).setup().get();

            ((RatingBar) review.findViewById(R.id.rb_value1)).setRating(4);
            ((RatingBar) review.findViewById(R.id.rb_value3)).setRating(5);
            review.findViewById(R.id.btn_submit).performClick();
            // Runs the click's posted work so that the validation dialog is showing.
            idle();
            assertEquals("请给鉴定师打分！", Harness.dialogMessage());
            // With the second rating unset, the submit shows a dialog and stores no review.
            assertNull(harness.server.getReview(id));

            ((RatingBar) review.findViewById(R.id.rb_value2)).setRating(3);
            review.findViewById(R.id.btn_tag).performClick();
            idle();
            // Tag items 0 and 2 are ticked in the tag dialog before it is confirmed.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            Harness.confirm();
            review.findViewById(R.id.btn_submit).performClick();
            Harness.await(() -> "提交成功！".equals(Harness.dialogMessage()), 10_000);
            Harness.confirm();

            assertTrue(review.isFinishing());
            ApiServer.Review stored = harness.server.getReview(id);
            // Each bar's rating is stored in its own value: 4, 3 and 5.
            assertEquals(Arrays.asList(4f, 3f, 5f), Arrays.asList(stored.value1, stored.value2, stored.value3));
            // The chosen tags are stored as text, each followed by a comma.
            assertEquals("回复及时,讲解详细,", stored.content);
            // Status 50, the status giveDemo uses for the last tab, so the question moves from tab
            // 3 to tab 4.
            assertEquals(50, harness.server.getThread(id).status);
            Harness.await(() -> !Harness.texts(toReview).contains(content)
                    && Harness.texts(reviewed).contains(content), 10_000);
            main.pause().stop().destroy();
        }
    }

    @Test
    public void historyShowsTheReviewsRatingsLabelsAndTags() {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            ActivityController<MainActivity> main = openMyQuestions();
            String content = harness.server.getThread(DEMO_THREAD + "8").content;
            Intent intent = open(main, tab(main, 4), content);
            // Closed while its review is on the way: the loading dialog goes with it, and the late
            // review fills nothing.
            ActivityController<ThreadHistoryDetailsActivity> closed;
            synchronized (harness.server) {
                // Built and destroyed while the server's answer is held, so the review arrives
                // only after the screen is gone.
                closed = Robolectric.buildActivity(ThreadHistoryDetailsActivity.class, intent).setup();
                closed.pause().stop().destroy();
            }
            // Destroying the screen must also close its loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Harness.idleFor(300);
            // After the late answer has had time to arrive, the destroyed screen's tag layout is
            // still empty.
            assertTrue(Harness.texts(closed.get().findViewById(R.id.fl_tags)).isEmpty());

            ThreadHistoryDetailsActivity history = Robolectric.buildActivity(ThreadHistoryDetailsActivity.class, intent).setup().get();
            View tags = history.findViewById(R.id.fl_tags);
            Harness.await(() -> !Harness.texts(tags).isEmpty(), 10_000);

            assertEquals(Arrays.asList("专业可靠", "回复及时"), Harness.texts(tags));
            int[] ratings = {R.id.rb_value1, R.id.rb_value2, R.id.rb_value3};
            int[] labels = {R.id.tv_value1, R.id.tv_value2, R.id.tv_value3};
            float[] values = {5, 4, 5};
            // Rating 5 is labelled "非常满意" and rating 4 is labelled "满意".
            String[] names = {"非常满意", "满意", "非常满意"};
            for (int i = 0; i < 3; i++) {
                assertEquals(values[i], ((RatingBar) history.findViewById(ratings[i])).getRating(), 0);
                assertEquals(names[i], ((TextView) history.findViewById(labels[i])).getText().toString());
            }
            assertTrue(Harness.texts(history.getWindow().getDecorView()).contains(content));
            main.pause().stop().destroy();
        }
    }

    /**
     * Launches the feed and switches to my questions through the drawer.
     */
    private static ActivityController<MainActivity> openMyQuestions() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        select(main, R.id.nav_my_questions);
        return main;
    }

    /** Taps the drawer's item. */
    private static void select(ActivityController<MainActivity> main, int item) {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the work that the item selection posted, so the caller's view lookups see the new
        // screen.
        idle();
    }

    private static View tab(ActivityController<MainActivity> main, int index) {
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        // The tab's root view, reached through the fragment the pager adapter gives for that
        // index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Makes the public questions 1, 2, ... demo's, with the given statuses. */
    private static void giveDemo(Harness harness, int... statuses) {
        // Holds the server's lock so that no answer is built from half-changed records.
        synchronized (harness.server) {
            for (int i = 0; i < statuses.length; i++) {
                // The index is padded to two digits: i = 0 gives an id ending in 01, and i = 11
                // one ending in 12.
                ApiServer.Thread thread = harness.server.getThread(String.format("21000000-0000-0000-0000-0000000000%02d", i + 1));
                thread.userName = "demo";
                thread.status = statuses[i];
            }
        }
    }

    /** How many questions the tab's list holds. */
    private static int count(View tab) {
        // Counts adapter items, not the rows laid out on screen.
        return ((RecyclerView) tab.findViewById(R.id.rv_threads)).getAdapter().getItemCount();
    }

    /** The photo of the tab's first question. */
    private static View photo(View tab) {
        RecyclerView list = tab.findViewById(R.id.rv_threads);
        // Position 0 must already be laid out, or the view holder lookup returns null.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_background);
    }

    /** The demo's question contents the tab lists, in order. */
    private static List<String> listed(Harness harness, View tab) {
        List<String> contents = new ArrayList<>();
        for (ApiServer.Thread thread : harness.server.getThreads("demo")) contents.add(thread.content);
        List<String> texts = Harness.texts(tab);
        // retainAll keeps the tab's order and every matching occurrence, so a question shown twice
        // appears twice here.
        texts.retainAll(contents);
        return texts;
    }

    /** Taps the tab's row showing content once it is listed; returns the screen it starts. */
    private static Intent open(ActivityController<MainActivity> main, View tab, String content) {
        Harness.await(() -> Harness.texts(tab).contains(content), 10_000);
        RecyclerView list = tab.findViewById(R.id.rv_threads);
        // Only rows currently laid out are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.texts(list.getChildAt(i)).contains(content)) list.getChildAt(i).performClick();
        }
        // The intent the tap started, or null if the tap started nothing.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
