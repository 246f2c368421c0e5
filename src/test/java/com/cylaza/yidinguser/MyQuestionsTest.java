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
import com.cylaza.yidinguser.stubs.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My questions from the drawer (job 9), a question's details with edit and delete (job 10), the
 * review of an answered question (job 12) and a reviewed question's history (job 13).
 */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {
    private static final String DEMO_THREAD = "20000000-0000-0000-0000-00000000000";

    @Test
    public void fiveTabsListTheQuestionsByStatus() {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            ActivityController<MainActivity> main = openMyQuestions();
            TabLayout tabs = main.get().findViewById(R.id.tab_layout);
            String[] titles = {"待修改", "待鉴定", "鉴定中", "待评价", "已完成"};
            String[][] threads = {{"1", "2", "3"}, {"4"}, {"5"}, {"6", "7"}, {"8"}};
            for (int i = 0; i < 5; i++) {
                assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
                List<String> expected = new ArrayList<>();
                for (String n : threads[i]) expected.add(harness.server.getThread(DEMO_THREAD + n).content);
                View tab = tab(main, i);
                Harness.await(() -> listed(harness, tab).equals(expected), 10_000);
            }

            // Home, then my questions again: the new pager shows the tabs' lists.
            select(main, R.id.nav_home);
            select(main, R.id.nav_my_questions);
            ViewPager pager = main.get().findViewById(R.id.view_pager);
            String first = harness.server.getThread(DEMO_THREAD + "1").content;
            Harness.await(() -> Harness.texts(pager).contains(first), 10_000);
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
            Intent intent = open(main, tab, content);
            ThreadDetailsActivity details = Robolectric.buildActivity(ThreadDetailsActivity.class, intent).setup().get();
            assertTrue(Harness.texts(details.getWindow().getDecorView()).contains(content));
            Toolbar toolbar = details.findViewById(R.id.toolbar);

            toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
            Harness.confirm();
            Harness.await(() -> shadowOf(details).peekNextStartedActivity() != null, 10_000);
            Intent edit = shadowOf(details).getNextStartedActivity();
            assertEquals(ThreadEditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(-2, harness.server.getThread(id).status);
            Harness.await(() -> Harness.texts(tab).contains("待提交"), 10_000);
            ThreadEditActivity editor = Robolectric.buildActivity(ThreadEditActivity.class, edit).setup().get();
            EditText editorContent = editor.findViewById(R.id.et_content);
            Harness.await(() -> content.equals(editorContent.getText().toString()), 10_000);

            toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
            Harness.confirm();
            Harness.await(details::isFinishing, 10_000);
            assertNull(harness.server.getThread(id));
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
            idle();
            assertEquals("请给鉴定师打分！", Harness.dialogMessage());
            assertNull(harness.server.getReview(id));

            ((RatingBar) review.findViewById(R.id.rb_value2)).setRating(3);
            review.findViewById(R.id.btn_tag).performClick();
            idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            Harness.confirm();
            review.findViewById(R.id.btn_submit).performClick();
            Harness.await(() -> "提交成功！".equals(Harness.dialogMessage()), 10_000);
            Harness.confirm();

            assertTrue(review.isFinishing());
            ApiServer.Review stored = harness.server.getReview(id);
            assertEquals(Arrays.asList(4f, 3f, 5f), Arrays.asList(stored.value1, stored.value2, stored.value3));
            assertEquals("回复及时,讲解详细,", stored.content);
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
            ThreadHistoryDetailsActivity history = Robolectric.buildActivity(ThreadHistoryDetailsActivity.class,
                    open(main, tab(main, 4), content)).setup().get();
            View tags = history.findViewById(R.id.fl_tags);
            Harness.await(() -> !Harness.texts(tags).isEmpty(), 10_000);

            assertEquals(Arrays.asList("专业可靠", "回复及时"), Harness.texts(tags));
            int[] ratings = {R.id.rb_value1, R.id.rb_value2, R.id.rb_value3};
            int[] labels = {R.id.tv_value1, R.id.tv_value2, R.id.tv_value3};
            float[] values = {5, 4, 5};
            String[] names = {"非常满意", "满意", "非常满意"};
            for (int i = 0; i < 3; i++) {
                assertEquals(values[i], ((RatingBar) history.findViewById(ratings[i])).getRating(), 0);
                assertEquals(names[i], ((TextView) history.findViewById(labels[i])).getText().toString());
            }
            assertTrue(Harness.texts(history.getWindow().getDecorView()).contains(content));
            main.pause().stop().destroy();
        }
    }

    private static ActivityController<MainActivity> openMyQuestions() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        select(main, R.id.nav_my_questions);
        return main;
    }

    /** Taps the drawer's item. */
    private static void select(ActivityController<MainActivity> main, int item) {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static View tab(ActivityController<MainActivity> main, int index) {
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The demo's question contents the tab lists, in order. */
    private static List<String> listed(Harness harness, View tab) {
        List<String> contents = new ArrayList<>();
        for (ApiServer.Thread thread : harness.server.getThreads("demo")) contents.add(thread.content);
        List<String> texts = Harness.texts(tab);
        texts.retainAll(contents);
        return texts;
    }

    /** Taps the tab's row showing content once it is listed; returns the screen it starts. */
    private static Intent open(ActivityController<MainActivity> main, View tab, String content) {
        Harness.await(() -> Harness.texts(tab).contains(content), 10_000);
        RecyclerView list = tab.findViewById(R.id.rv_threads);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.texts(list.getChildAt(i)).contains(content)) list.getChildAt(i).performClick();
        }
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
