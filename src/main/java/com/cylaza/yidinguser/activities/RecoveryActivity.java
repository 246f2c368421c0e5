/*
 * Runs a two-stage password reset keyed on a phone number. The first submit checks the number and
 * asks the server for a recovery code by GET. On a success reply it reveals the code row and both
 * password fields, starts a 120-second countdown and moves step from 1 to 2. The next submit
 * checks the code and passwords and posts them with the number to the password update endpoint.
 * When the countdown ends, the send button appears and sendCode asks for a fresh code; the
 * progress dialog and countDownTimer are shared across these callbacks and released in onDestroy.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonObjectRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.SmsResponse;
import com.cylaza.yidinguser.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryActivity extends AppCompatActivity
{
    /**
     * Created once in onCreate and reused. It is shown before each submit request, but sendCode
     * never shows it.
     */
    private ProgressDialog progressDialog;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.et_phone) EditText etPhone;
    @Bind(R.id.til_phone) TextInputLayout tilPhone;
    @Bind(R.id.et_code) EditText etCode;
    @Bind(R.id.til_code) TextInputLayout tilCode;
    @Bind(R.id.btn_submit) Button btnSubmit;
    @Bind(R.id.ll_code) LinearLayout llCode;
    @Bind(R.id.tv_time) TextView tvTime;
    @Bind(R.id.btn_send) Button btnSend;
    @Bind(R.id.editText_password) EditText editTextPassword;
    @Bind(R.id.passwordWrapper) TextInputLayout passwordWrapper;
    @Bind(R.id.editText_password2) EditText editTextPassword2;
    @Bind(R.id.password2Wrapper) TextInputLayout password2Wrapper;

    /**
     * Holds 1 while the phone number is entered and 2 once a code request has succeeded. Only the
     * step-1 code reply changes it, and nothing sets it back to 1.
     */
    private int step = 1;
    /**
     * Countdown length in seconds. It is used for the first label and, times 1000, for the timer
     * length, so 120 gives 120000 ms.
     */
    private int wait = 120;
    /**
     * The countdown running, cancelled when this screen is destroyed.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recovery);
        // Binding must follow setContentView, since the views are looked up in the layout it
        // inflated. It must also precede setSupportActionBar, which needs toolbar to be non-null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // The home button shows the back icon, and its tap is routed through
            // onOptionsItemSelected.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Plays the enter animation as this screen opens; onBackPressed plays the matching reverse
        // pair.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        // Lets a drag from the left edge close the screen. distanceThreshold is a fraction of the
        // screen, so a drag past a quarter of it, or a fling faster than the velocity threshold,
        // completes the close.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        // One dialog is shared by every request. The callbacks call hide(), not dismiss(), so the
        // same dialog can be shown again; onDestroy dismisses it.
        progressDialog = new ProgressDialog(RecoveryActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        // The back key can cancel the dialog, but a tap outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        // Checks length on every keystroke in the first password field and clears the message as
        // soon as the text passes, so the error updates live rather than only on submit.
        passwordWrapper.getEditText().addTextChangedListener
                (
                        new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                if (!UserUtil.validatePasswordlength(s.toString()))
                                {
                                    passwordWrapper.setError(getString(R.string.password_length_error));
                                }
                                else
                                {
                                    passwordWrapper.setErrorEnabled(false);
                                }


                            }

                            @Override
                            public void afterTextChanged(Editable s)
                            {
                            }
                        }
                );
        // Any change in the confirmation field clears its error. Equality is checked again only on
        // submit.
        password2Wrapper.getEditText().addTextChangedListener
                (
                        new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                password2Wrapper.setErrorEnabled(false);
                            }

                            @Override
                            public void afterTextChanged(Editable s)
                            {
                            }
                        }
                );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Comes after super so this exit animation replaces the default one for the finish that
        // super.onBackPressed starts.
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);

        // Dismisses the dialog in case it is still up when the screen closes, for instance through
        // the success dialog's OK.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The timer is never created if no code request succeeded. Cancelling stops further ticks
        // from writing to the views of a destroyed screen.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
            // The toolbar's up arrow takes the same path as the back key, so the exit animation
            // and the dialog cleanup both apply.
            case android.R.id.home:

                onBackPressed();
                result = true;
                break;

            default:

                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @OnClick(R.id.btn_submit)
    public void submitClick()
    {
        String phoneNumber = etPhone.getText().toString();

        // This branch sends a request but does not change step itself; step becomes 2 only in the
        // reply callback. So the step-2 check below is still false on this click, and the password
        // checks wait for the next one.
        if (step == 1)
        {
            if (phoneNumber.isEmpty())
            {
                new AlertDialog.Builder(RecoveryActivity.this)
                        .setMessage("请输入手机号！")
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return;
            }

            String telRegex = "[1][3-8]\\d{9}";// "[1]"代表第1位为数字1，"[3-8]"代表第二位可以为3-8的数字，"\\d{9}"代表后面是可以是0～9的数字，有9位。
            // matches needs the whole string to fit, so the number must be exactly 11 digits. For
            // example, 13812345678 passes, 12812345678 fails on its second digit, and 1381234567
            // fails on its length.
            if (!phoneNumber.matches(telRegex))
            {
                new AlertDialog.Builder(RecoveryActivity.this)
                        .setMessage("请输入正确的手机号！")
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return;
            }

            // Both callbacks below hide it again.
            progressDialog.show();

            String tag_json_obj = "json_get_sms_code_req";
            // The number is the only query parameter; having passed the pattern, it holds digits
            // only.
            String url = Common.getBaseUrl() + "/api/Account/GetRecoveryCode?phoneNumber=" + phoneNumber;

            JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth
                    (
                            Request.Method.GET,
                            url,
                            new Response.Listener<JSONObject>()
                            {
                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    progressDialog.hide();

                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    Gson gson = gsonBuilder.create();
                                    // The reply is turned back into text and parsed into
                                    // SmsResponse, whose error flag and message decide the branch
                                    // below.
                                    SmsResponse smsResponse = gson.fromJson(response.toString(), SmsResponse.class);

                                    // On an error reply step stays 1, so the next submit asks for
                                    // a code again.
                                    if (smsResponse.isHasError())
                                    {
                                        new AlertDialog.Builder(RecoveryActivity.this)
                                                .setMessage(smsResponse.getMessage())
                                                .setPositiveButton(R.string.ok, null)
                                                .create()
                                                .show();
                                        return;
                                    }

                                    llCode.setVisibility(View.VISIBLE);
                                    tvTime.setText(wait + "s");

                                    // Locks the number once a code has been sent, so the number
                                    // later posted with the new password is the one the code went
                                    // to.
                                    etPhone.setEnabled(false);

                                    // Ticks once a second, and the label shows whole seconds left
                                    // by integer division, so 59400 ms left reads 59s. When it
                                    // ends, the label is hidden and the send button shown for a
                                    // resend.
                                    countDownTimer = new CountDownTimer(wait * 1000, 1000)
                                    {
                                        @Override
                                        public void onTick(long millisUntilFinished)
                                        {
                                            tvTime.setText(millisUntilFinished / 1000 + "s");
                                        }

                                        @Override
                                        public void onFinish()
                                        {
                                            tvTime.setVisibility(View.GONE);
                                            btnSend.setVisibility(View.VISIBLE);
                                        }
                                    }.start();

                                    btnSubmit.setText("完 成");
                                    // The screen switches to the password fields before `step`
                                    // goes from 1 to 2; a second code request's reply leaves it at 2.
                                    step = 2;
                                    passwordWrapper.setVisibility(View.VISIBLE);
                                    password2Wrapper.setVisibility(View.VISIBLE);
                                }
                            },

                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    progressDialog.hide();
                                    // Error reporting is left to VolleyErrorHelper, and step stays
                                    // 1.
                                    VolleyErrorHelper.handleError(error, getBaseContext());
                                }
                            }
                    );
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }

        if (step == 2)
        {
            // Runs before any check, so the keyboard is gone whether or not the form passes.
            hideKeyboard();

            String code = etCode.getText().toString();

            // An empty code stops here with an alert, before any password check runs.
            if (code.isEmpty())
            {
                new AlertDialog.Builder(RecoveryActivity.this)
                        .setMessage("请输入验证码！")
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return;
            }

            String password = passwordWrapper.getEditText().getText().toString();
            String password2 = password2Wrapper.getEditText().getText().toString();

            // Checks run in a fixed order (empty, then length, then equality) and stop at the
            // first failure. Each passing check clears its wrapper's error, so a message from an
            // earlier submit does not linger.
            if (!UserUtil.validatePasswordEmpty(password))
            {
                passwordWrapper.setError(getString(R.string.password_empty_error));
                return;
            }
            else
            {
                passwordWrapper.setErrorEnabled(false);
            }

            if (!UserUtil.validatePasswordlength(password))
            {
                passwordWrapper.setError(getString(R.string.password_length_error));
                return;
            }
            else
            {
                passwordWrapper.setErrorEnabled(false);
            }

            if (!UserUtil.validatePasswordEqual(password, password2))
            {
                password2Wrapper.setError(getString(R.string.password_equal_error));
                return;
            }
            else
            {
                password2Wrapper.setErrorEnabled(false);
            }

            // Reached only once every check above has passed.
            doChangePassword();
        }
    }

    private void hideKeyboard()
    {
        // 隐藏键盘
        View view = getCurrentFocus();
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void doChangePassword()
    {
        String tag_json_obj = "UpdatePassword_req";
        String url = Common.getBaseUrl() + "/api/account/UpdatePassword";

        // Shown for the whole exchange; the reply listener hides it in finally, and the error
        // listener dismisses it.
        progressDialog.show();

        // The keys become the JSON body's field names. The body carries the new password from
        // editTextPassword, the locked phone number and the code typed in etCode.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Password", editTextPassword.getText().toString());
        params.put("PhoneNumber", etPhone.getText().toString());
        params.put("RecoveryCode", etCode.getText().toString());

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        url,
                        jsonObject,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                // A reply lacking HasError or Message throws JSONException, which
                                // is caught without any alert; finally still hides the dialog.
                                try
                                {
                                    boolean hasError  = response.getBoolean("HasError");
                                    String message = response.getString("Message");

                                    if (hasError)
                                    {
                                        new AlertDialog.Builder(RecoveryActivity.this)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.ok, null)
                                                .create()
                                                .show();
                                    }
                                    else
                                    {
                                        // On success the OK button calls onBackPressed, which
                                        // closes the screen with the exit animation and dismisses
                                        // the progress dialog.
                                        new AlertDialog.Builder(RecoveryActivity.this)
                                                .setMessage(R.string.change_password_success_msg)
                                                .setPositiveButton
                                                        (
                                                                R.string.ok,
                                                                new DialogInterface.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which)
                                                                    {
                                                                        onBackPressed();
                                                                    }
                                                                }
                                                        )
                                                .create()
                                                .show();
                                    }
                                }
                                catch (JSONException e)
                                {
                                }
                                finally
                                {
                                    progressDialog.hide();
                                }
                            }
                        },

                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                VolleyErrorHelper.handleError(error, getBaseContext());
                                // Unlike the other handlers, this one dismisses the dialog rather
                                // than hiding it.
                                progressDialog.dismiss();
                            }
                        }
                );
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @OnClick(R.id.btn_send)
    public void sendCode()
    {
        // No progress dialog or pattern check runs here; the number is read as it stands in
        // etPhone.
        String phoneNumber = etPhone.getText().toString();

        // Shares its request tag with the step-1 code request.
        String tag_json_obj = "json_get_sms_code_req";
        String url = Common.getBaseUrl() + "/api/Account/GetRecoveryCode?phoneNumber=" + phoneNumber;

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth
                (
                        Request.Method.GET,
                        url,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                SmsResponse smsResponse = gson.fromJson(response.toString(), SmsResponse.class);

                                if (smsResponse.isHasError())
                                {
                                    new AlertDialog.Builder(RecoveryActivity.this)
                                            .setMessage(smsResponse.getMessage())
                                            .setPositiveButton(R.string.ok, null)
                                            .create()
                                            .show();
                                    return;
                                }

                                // A success swaps the send button back for the label and restarts
                                // the countdown at the same length. step is left as it is.
                                tvTime.setVisibility(View.VISIBLE);
                                btnSend.setVisibility(View.GONE);
                                tvTime.setText(wait + "s");

                                etPhone.setEnabled(false);

                                // Replaces the held reference with the new timer; onDestroy
                                // cancels only the timer held here.
                                countDownTimer = new CountDownTimer(wait * 1000, 1000)
                                {
                                    @Override
                                    public void onTick(long millisUntilFinished)
                                    {
                                        tvTime.setText(millisUntilFinished / 1000 + "s");
                                    }

                                    @Override
                                    public void onFinish()
                                    {
                                        tvTime.setVisibility(View.GONE);
                                        btnSend.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                            }
                        },

                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // On failure the send button stays visible, so it can be tapped
                                // again.
                                VolleyErrorHelper.handleError(error, getBaseContext());
                            }
                        }
                );
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
