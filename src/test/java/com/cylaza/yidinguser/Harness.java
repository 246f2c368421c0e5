package com.cylaza.yidinguser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.stubs.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The API stand-in on a free port of this machine with the base-URL setting pointed at it, and
 * bounded waits on the main looper for Volley's answers.
 */
public final class Harness implements AutoCloseable {
    public final ApiServer server;

    private Harness(ApiServer server) {
        this.server = server;
    }

    public static Harness start() {
        // ButterKnife re-enables clicks from a runnable on the main looper; one that an earlier
        // test left unrun would swallow this test's first click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Common's statics outlive the application that Robolectric makes anew for each test.
        Common.setAccessToken(null);
        Common.setUser(null);
        ApiServer server = ApiServer.start(0);
        Common.setBaseUrl(server.getBaseUrl());
        return new Harness(server);
    }

    /**
     * Leaves the user signed in as a login does: the "yidinguser" preferences and Common hold the
     * stand-in's token. MainActivity then loads the user.
     */
    public void signIn(String userName) {
        String token = server.tokenFor(userName);
        RuntimeEnvironment.getApplication().getSharedPreferences("yidinguser", 0).edit()
                .putBoolean("isloggedIn", true).putString("access_token", token).commit();
        Common.setAccessToken(token);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            sleep(20);
        }
    }

    /** The message of the latest alert dialog, or null when none has shown. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps OK on the latest alert dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background threads run for a while. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    /** A finger drags down by 300dp from near the top of view. */
    public static void drag(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30 * density, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10 + 300 * density, 0));
    }

    /**
     * Refreshes the list as its pull-to-refresh does once the spinner's animation ends; Robolectric
     * does not play it.
     */
    public static void refresh(View list) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** The colour the view draws at its middle, drawn alone; 0 where it draws nothing. */
    public static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Stops the stand-in and scrolls each list to its end, so that it asks for its next page and
     * is told the network failed; a finger's drag then still scrolls each list back.
     */
    public void dragAfterFailedPage(RecyclerView... lists) {
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        for (RecyclerView list : lists) {
            list.scrollBy(0, 100_000);
        }
        await(() -> ShadowToast.shownToastCount() >= toasts + lists.length, 10_000);
        for (RecyclerView list : lists) {
            int end = list.computeVerticalScrollOffset();
            drag(list);
            if (list.computeVerticalScrollOffset() >= end) {
                throw new AssertionError("the drag did not scroll the list from " + end);
            }
        }
    }

    /** Every non-empty text shown under the view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }
}
