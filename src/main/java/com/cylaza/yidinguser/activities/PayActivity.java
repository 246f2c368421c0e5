/*
 * Displays the cached user's balance and points. On a pay tap it parses the entered amount,
 * refuses anything not above zero, and hands the user name and amount to BillingService.pay. The
 * result of that call picks a success or a failure dialog, and on success a UserInfoEvent is
 * posted on EventBus. This screen does not redraw its own figures after paying.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.events.UserInfoEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.model.User;
import com.cylaza.yidinguser.stubs.BillingService;

import de.greenrobot.event.EventBus;

/**
 * Tops up the signed-in user's balance through the billing service. The balance shown is the one
 * in Common.getUser(); an unpaid payment leaves it as it was.
 */
public class PayActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tv_money)
    TextView tvMoney;
    @Bind(R.id.tv_point)
    TextView tvPoint;
    @Bind(R.id.et_amount)
    EditText etAmount;
    @Bind(R.id.btn_pay)
    Button btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        // A swipe from the left edge closes the screen once the fling speed passes 2400 or the
        // drag passes a quarter of the width.
        Slidr.attach(this, config);

        User user = Common.getUser();
        // Money shows two decimals and points none, e.g. 12.5 and 30.0 give "12.50" and "30".
        // String.format uses the default locale, so the decimal mark can be a comma.
        tvMoney.setText(String.format("%.2f", user.getMoney()));
        tvPoint.setText(String.format("%.0f", user.getPoint()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.btn_pay)
    public void payClick() {
        // Starting at 0 sends text that is not a number, such as "" or "abc", through to the
        // amount check, which shows the error dialog.
        double amount = 0;
        try {
            amount = Double.parseDouble(etAmount.getText().toString());
        } catch (NumberFormatException e) {
        }
        // Zero and negatives are refused, e.g. "-5" parses to -5 and gets the same dialog as "0".
        if (amount <= 0) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pay_amount_error)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
            return;
        }

        // The user name names the account to charge, and the boolean result alone decides which
        // dialog appears.
        if (BillingService.pay(Common.getUser().getUserName(), amount)) {
            // The server keeps the balance; UserInfoActivity reloads the user on this event.
            EventBus.getDefault().post(new UserInfoEvent());
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pay_success)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pay_fail)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
    }
}
