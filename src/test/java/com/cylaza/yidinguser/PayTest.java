/*
 * Drives the pay flow end to end. After signing in as demo and waiting for Common.getUser(), the
 * test taps the drawer's info item. It builds UserInfoActivity and then PayActivity from the
 * intents HomeFeedTest.started hands back, and asks to pay 100 against a shown balance of 58.50.
 * The refusal must appear as the pay_fail dialog, and afterwards neither screen nor the server's
 * user record may change.
 */
package com.cylaza.yidinguser;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.cylaza.yidinguser.activities.MainActivity;
import com.cylaza.yidinguser.activities.PayActivity;
import com.cylaza.yidinguser.activities.UserInfoActivity;
import com.cylaza.yidinguser.helper.Common;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Paying from the user info screen is refused by the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PayTest {

    @Test
    public void refusedPaymentLeavesTheBalance() {
        try (Harness harness = Harness.start()) {
            harness.signIn("demo");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Harness.await(() -> Common.getUser() != null, 10_000);
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_info, 0);
            UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                    HomeFeedTest.started(main, UserInfoActivity.class)).setup().get();
            Harness.idleFor(200);
            info.findViewById(R.id.btn_pay).performClick();
            PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                    HomeFeedTest.started(info, PayActivity.class)).setup().get();
            TextView money = pay.findViewById(R.id.tv_money);
            // The server holds money 58.5 for demo, and the pay screen shows it with two decimals
            // as 58.50.
            assertEquals("58.50", money.getText().toString());

            ((EditText) pay.findViewById(R.id.et_amount)).setText("100");
            pay.findViewById(R.id.btn_pay).performClick();
            assertEquals(pay.getString(R.string.pay_fail),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The 300 ms idle lets any reply or refresh that follows the refusal land before the
            // balance is checked on the pay screen, the info screen and the server.
            Harness.idleFor(300);
            assertEquals("58.50", money.getText().toString());
            assertEquals("58.50", ((TextView) info.findViewById(R.id.tv_money)).getText().toString());
            assertEquals(58.5, harness.server.getUser("demo").money, 0);
        }
    }
}
