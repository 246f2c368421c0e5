package com.cylaza.yidinguser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylaza.yidinguser.activities.LoginActivity;
import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.RecoveryActivity;
import com.cylaza.yidinguser.activities.RegisterActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.stubs.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen, recover a password, then log in with each. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerThenLogIn() {
        try (Harness harness = Harness.start()) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ActivityController<RegisterActivity> screen = open(login, R.id.tv_register, RegisterActivity.class);
            RegisterActivity register = screen.get();

            click(register, R.id.btn_submit);
            assertEquals("请输入手机号！", Harness.dialogMessage());
            type(register, R.id.et_phone, "12812345678");
            click(register, R.id.btn_submit);
            assertEquals("请输入正确的手机号！", Harness.dialogMessage());
            assertNull(harness.server.lastCode("12812345678"));

            String phone = "13912345678";
            type(register, R.id.et_phone, phone);
            click(register, R.id.btn_submit);
            View passwords = register.findViewById(R.id.passwordWrapper);
            Harness.await(() -> passwords.getVisibility() == View.VISIBLE, 10_000);
            assertEquals(View.VISIBLE, register.findViewById(R.id.ll_code).getVisibility());
            assertFalse(register.findViewById(R.id.et_phone).isEnabled());
            TextView time = register.findViewById(R.id.tv_time);
            int before = seconds(time);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(before <= 120 && seconds(time) <= before - 2);
            readTheMessage(screen);
            resendWhenCountdownEnds(register, harness.server, phone);

            type(register, R.id.et_code, harness.server.lastCode(phone));
            type(register, R.id.editText_username, "xiaohong");
            type(register, R.id.editText_password, "hong2024");
            type(register, R.id.editText_password2, "hong2024");
            click(register, R.id.btn_submit);
            String success = register.getString(R.string.register_success_msg);
            Harness.await(() -> success.equals(Harness.dialogMessage()), 10_000);
            assertEquals(phone, harness.server.getUser("xiaohong").phoneNumber);
            Harness.confirm();
            assertTrue(register.isFinishing());

            logIn(login, "xiaohong", "hong2024");
        }
    }

    @Test
    public void recoverPasswordThenLogIn() {
        try (Harness harness = Harness.start()) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ActivityController<RecoveryActivity> screen = open(login, R.id.tv_recovery, RecoveryActivity.class);
            RecoveryActivity recovery = screen.get();

            type(recovery, R.id.et_phone, ApiServer.DEMO_PHONE);
            click(recovery, R.id.btn_submit);
            View passwords = recovery.findViewById(R.id.passwordWrapper);
            Harness.await(() -> passwords.getVisibility() == View.VISIBLE, 10_000);
            readTheMessage(screen);
            resendWhenCountdownEnds(recovery, harness.server, ApiServer.DEMO_PHONE);

            type(recovery, R.id.et_code, harness.server.lastCode(ApiServer.DEMO_PHONE));
            type(recovery, R.id.editText_password, "renewed99");
            type(recovery, R.id.editText_password2, "renewed99");
            click(recovery, R.id.btn_submit);
            String success = recovery.getString(R.string.change_password_success_msg);
            Harness.await(() -> success.equals(Harness.dialogMessage()), 10_000);
            Harness.confirm();
            assertTrue(recovery.isFinishing());

            logIn(login, ApiServer.DEMO_USER_NAME, "renewed99");
        }
    }

    /**
     * Lets the code's countdown run out, taps resend as a finger does (only when shown and
     * enabled), and sees a new code sent and the countdown running again.
     */
    private static void resendWhenCountdownEnds(Activity screen, ApiServer server, String phone) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        View send = screen.findViewById(R.id.btn_send);
        View time = screen.findViewById(R.id.tv_time);
        assertEquals(View.GONE, time.getVisibility());
        assertTrue(send.getVisibility() == View.VISIBLE && send.isEnabled());
        String first = server.lastCode(phone);
        click(screen, R.id.btn_send);
        Harness.await(() -> time.getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.GONE, send.getVisibility());
        assertFalse(first.equals(server.lastCode(phone)));
        int before = seconds((TextView) time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seconds((TextView) time) < before);
    }

    /** Clicks the link on the login screen and builds the screen it starts. */
    private static <T extends Activity> ActivityController<T> open(LoginActivity login, int link, Class<T> type) {
        click(login, link);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The user leaves for the messages app to read the code and comes back; the screen stays. */
    private static void readTheMessage(ActivityController<? extends Activity> screen) {
        screen.pause().stop();
        assertFalse(screen.get().isFinishing());
        screen.restart().start().resume();
    }

    /** Logs in on the login screen; it goes back to MainActivity with that user loaded. */
    private static void logIn(LoginActivity login, String userName, String password) {
        type(login, R.id.editText_username, userName);
        type(login, R.id.editText_password, password);
        click(login, R.id.btn_login);
        Harness.await(login::isFinishing, 10_000);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userName, Common.getUser().getUserName());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks, then idles so the debounced buttons take the next click. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int seconds(TextView time) {
        return Integer.parseInt(time.getText().toString().replace("s", ""));
    }
}
