/*
 * Drives a login that begins at the home feed's FAB, which at first starts LoginActivity. A wrong
 * password must bring up the server's refusal in a dialog and store no access token. The demo
 * credentials must then sign in and finish the login screen. After that, the FAB on the original
 * feed and on the new MainActivity that the login starts both open the question form, and the new
 * drawer header shows the user name.
 */
package com.cylaza.yidinguser;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.cylaza.yidinguser.activities.LoginActivity;
import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.ThreadActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.stubs.ApiServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Log in from the home feed's FAB. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class LoginTest {
    @Test
    public void wrongPasswordShowsTheServersMessageThenTheDemoAccountLogsIn() {
        try (Harness harness = Harness.start()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.fab).performClick();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    HomeFeedTest.started(main, LoginActivity.class)).setup().get();
            ((EditText) login.findViewById(R.id.editText_username)).setText(ApiServer.DEMO_USER_NAME);
            ((EditText) login.findViewById(R.id.editText_password)).setText("wrong-password");
            login.findViewById(R.id.btn_login).performClick();
            // The progress dialog is an AlertDialog too, so the wait is for the refusal's message.
            Harness.await(() -> "用户名或密码不正确。".equals(Harness.dialogMessage()), 10_000);
            // The refusal must leave no token stored.
            assertNull(Common.getAccessToken());
            // Dismissed so that later dialog checks do not see the refusal again.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            ((EditText) login.findViewById(R.id.editText_password)).setText(ApiServer.DEMO_PASSWORD);
            login.findViewById(R.id.btn_login).performClick();
            // A successful login finishes the login screen, and the wait ends there.
            Harness.await(login::isFinishing, 10_000);
            assertEquals(ApiServer.DEMO_USER_NAME, Common.getUser().getUserName());
            // Back on the feed the FAB was tapped on, it now opens the question form.
            main.findViewById(R.id.fab).performClick();
            HomeFeedTest.started(main, ThreadActivity.class);

            // The login screen also starts a fresh launcher. It is built from that exact intent,
            // so its drawer reads the signed-in user.
            MainActivity again = Robolectric.buildActivity(MainActivity.class,
                    HomeFeedTest.started(login, MainActivity.class)).setup().get();
            NavigationView nav = again.findViewById(R.id.nav_view);
            // The header's name view is filled from the stored user.
            assertEquals("demo", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_username)).getText().toString());
            again.findViewById(R.id.fab).performClick();
            HomeFeedTest.started(again, ThreadActivity.class);
        }
    }
}
