package com.cylaza.yidinguser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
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
