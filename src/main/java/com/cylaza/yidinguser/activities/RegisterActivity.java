/*
 * Drives a two-step phone registration screen. In the first step submitClick checks the phone
 * number and asks the server for an SMS code. A successful reply reveals the code, username and
 * password inputs, starts a 120-second countdown and moves the shared step field to 2. In the
 * second step submitClick validates those inputs, and doRegister posts them, then shows either a
 * success dialog that closes the screen or the server's message. sendCode asks for a new code from
 * the button that the countdown's end reveals, and the progress dialog and timer shared by these
 * callbacks are released in onBackPressed and onDestroy.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Each annotated field is filled by ButterKnife.bind in onCreate and is null before that call.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.til_phone)
    TextInputLayout tilPhone;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.til_code)
    TextInputLayout tilCode;
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.ll_code)
    LinearLayout llCode;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.btn_send)
    Button btnSend;
    @Bind(R.id.editText_username)
    EditText editTextUsername;
    @Bind(R.id.usernameWrapper)
    TextInputLayout usernameWrapper;
    @Bind(R.id.editText_password)
    EditText editTextPassword;
    @Bind(R.id.passwordWrapper)
    TextInputLayout passwordWrapper;
    @Bind(R.id.editText_password2)
    EditText editTextPassword2;
    @Bind(R.id.password2Wrapper)
    TextInputLayout password2Wrapper;
    @Bind(R.id.tv_agreement)
    TextView tvAgreement;

    /**
     * Starts at 1 and becomes 2 once a code request succeeds. submitClick branches on it, and
     * nothing sets it back to 1.
     */
    private int step = 1;
    /**
     * Countdown length in seconds. The timers multiply it by 1000, so 120 gives 120000 ms, and it
     * also supplies the first label text, "120s".
     */
    private int wait = 120;
    /**
     * The countdown running, cancelled when this screen is destroyed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created once in onCreate. The code requests hide it so it can be shown again, while the
     * registration reply and screen exit dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        // Must come after setContentView so the annotated fields are found in the inflated layout.
        // Every step below uses those fields.
        ButterKnife.bind(this);

        //bind to toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the back arrow is set only when an action bar
        // exists.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //set open activity animation
        this.overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        //set slider to close actvity
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        // Lets the user close the screen by swiping from the left edge. The velocity and distance
        // thresholds set how fast or how far the swipe must go.
        Slidr.attach(this, config);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog but a tap outside cannot. Cancelling does not cancel
        // the queued request, so its reply still arrives and runs its callback.
        progressDialog.setCancelable(true);

        // Re-checks the username length on every keystroke so the error appears or clears while
        // typing. setErrorEnabled(false) removes the error line instead of leaving an empty one.
        usernameWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (UserUtil.validateUsernameLength(s.toString()) == false) {
                    usernameWrapper.setError(getString(R.string.username_length_error));
                } else {
                    usernameWrapper.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the length is checked while typing. The empty-password check runs in submitClick.
        passwordWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (UserUtil.validatePasswordlength(s.toString()) == false) {
                    passwordWrapper.setError(getString(R.string.password_length_error));
                } else {
                    passwordWrapper.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        password2Wrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only clears the mismatch error. Equality with the first password is
                // checked in submitClick, because checking here would flag every partly typed
                // confirmation.
                password2Wrapper.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed finishes the activity, and this call then sets its exit animation.
        // The dialog is dismissed so it does not stay up over the closing window. The toolbar's
        // home arrow and the success dialog's OK button also end up here.
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick from writing into tvTime after the screen is gone.
        // progressDialog needs no null check because onCreate assigns it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow goes through onBackPressed to get the same animation and dialog
        // cleanup, and it returns true as handled. Any other item is passed to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * One button serves both steps, and step decides whether a click asks for a code or registers
     * the user.
     */
    @OnClick(R.id.btn_submit)
    public void submitClick() {
        String phoneNumber = etPhone.getText().toString();
        if (step == 1) {
            if (phoneNumber.isEmpty()) {
                new AlertDialog.Builder(this)
                        .setMessage("请输入手机号！")
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return;
            }

            // matches needs the whole string to fit the pattern: a 1, then a digit from 3 to 8,
            // then nine more digits, 11 digits in all. A 10-digit string, a second digit of 2 or
            // 9, or an embedded space fails and shows the alert.
            String telRegex = "[1][3-8]\\d{9}";
            if (!phoneNumber.matches(telRegex)) {
                new AlertDialog.Builder(this)
                        .setMessage("请输入正确的手机号！")
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return;
            }


            // Shown before the request is queued. Both callbacks hide it, so it stays up until the
            // server replies or the user presses back.
            progressDialog.show();


            String tag_json_obj = "json_get_sms_code_req";
            // The number has passed the regex, so it holds only digits and is appended to the
            // query string as it is.
            String url = Common.getBaseUrl() + "/api/Account/GetSmsCode?phoneNumber=" + phoneNumber;

            JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.hide();
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // The JSON object is turned back into text and mapped onto
                            // SmsResponse. A reply with its error flag set shows the server's
                            // message and leaves step at 1.
                            SmsResponse smsResponse = gson.fromJson(response.toString(), SmsResponse.class);
                            if (smsResponse.isHasError()) {
                                new AlertDialog.Builder(RegisterActivity.this)
                                        .setMessage(smsResponse.getMessage())
                                        .setPositiveButton(R.string.ok, null)
                                        .create()
                                        .show();
                            } else {
                                // Reveals the code row, shows the starting count and locks the
                                // phone field, so the number that doRegister's getParams reads
                                // later is the one the code was sent to.
                                llCode.setVisibility(View.VISIBLE);
                                tvTime.setText(wait + "s");
                                etPhone.setEnabled(false);
                                // Counts down wait seconds and ticks once a second. The label uses
                                // integer division, so 119400 ms remaining shows as 119s.
                                countDownTimer = new CountDownTimer(wait * 1000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        tvTime.setText(millisUntilFinished / 1000 + "s");
                                    }

                                    // At zero the count label is hidden and the resend button
                                    // takes its place, which is the only way shown here to reach
                                    // sendCode.
                                    public void onFinish() {
                                        tvTime.setVisibility(View.GONE);
                                        btnSend.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                btnSubmit.setText("完 成");
                                // The step == 2 block below does not run on this same click. The
                                // step is set in this asynchronous callback, after submitClick has
                                // returned; a second code request's reply leaves it at 2.
                                step = 2;
                                usernameWrapper.setVisibility(View.VISIBLE);
                                passwordWrapper.setVisibility(View.VISIBLE);
                                password2Wrapper.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.hide();
                    VolleyErrorHelper.handleError(error, getBaseContext());
                }
            });

            // Volley delivers both callbacks on the main thread, so they can change views
            // directly.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }

        // This runs only on a later click, after a code reply has set step to 2. The keyboard is
        // hidden first so it does not cover the alert or the field errors.
        if (step == 2) {
            hideKeyboard();
            //check input data
            String code = etCode.getText().toString();
            if (code.isEmpty()) {
                new AlertDialog.Builder(this)
                        .setMessage("请输入验证码！")
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return;
            }

            String username = usernameWrapper.getEditText().getText().toString();
            String password = passwordWrapper.getEditText().getText().toString();
            String password2 = password2Wrapper.getEditText().getText().toString();

            // The checks run in a fixed order and stop at the first failure: username length,
            // password not empty, password length, then both passwords equal. Each check that
            // passes clears its own field's error before the next check runs, and doRegister runs
            // only when all four pass.
            if (UserUtil.validateUsernameLength(username) == false) {
                usernameWrapper.setError(getString(R.string.username_length_error));
            } else {
                usernameWrapper.setErrorEnabled(false);
                if (UserUtil.validatePasswordEmpty(password) == false) {
                    passwordWrapper.setError(getString(R.string.password_empty_error));
                } else {
                    passwordWrapper.setErrorEnabled(false);
                    if (UserUtil.validatePasswordlength(password) == false) {
                        passwordWrapper.setError(getString(R.string.password_length_error));
                    } else {
                        passwordWrapper.setErrorEnabled(false);
                        if (UserUtil.validatePasswordEqual(password, password2) == false) {
                            password2Wrapper.setError(getString(R.string.password_equal_error));
                        } else {
                            password2Wrapper.setErrorEnabled(false);
                            doRegister();

                        }
                    }

                }
            }
        }

    }

    private void hideKeyboard() {
        // The focused view supplies the window token. When no view has focus, nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Posts the registration form that getParams builds. On success the reply body is not read,
     * and only the reply's arrival matters.
     */
    private void doRegister() {
        String tag_json_obj = "register_req";
        String url = Common.getBaseUrl() + "/api/account/register";

        progressDialog.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed here, not hidden, because the screen closes after the success
                        // dialog.
                        progressDialog.dismiss();

                        new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(R.string.register_success_msg)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK closes the screen through onBackPressed, with its
                                        // exit animation and dialog cleanup.
                                        onBackPressed();
                                    }
                                })
                                .create()
                                .show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, which leads to the network
                // toast. Otherwise the reply body is read as JSON to find a message.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    try {
                        // new String decodes the bytes with the platform's default charset.
                        String resultStr = new String(response.data);
                        JSONObject obj = new JSONObject(resultStr);
                        String errorMsg = "";
                        // A top-level Message is the fallback. Any ModelState entry found below
                        // replaces it, checked in the order empty key, model.UserName,
                        // model.Password, so the last one present wins. For example, when both
                        // UserName and Password have errors, the first Password message is shown.
                        if (obj.has("Message")) {
                            errorMsg = obj.getString("Message");
                        }
                        if (obj.optJSONObject("ModelState") != null) {
                            JSONObject objModelMsg = obj.getJSONObject("ModelState");
                            // isNull is true for a missing key as well as a JSON null, so absent
                            // entries are skipped. For each present entry, the first item of its
                            // array is taken.
                            if (!objModelMsg.isNull(""))
                                errorMsg = objModelMsg.getJSONArray("").getString(0);
                            if (!objModelMsg.isNull("model.UserName"))
                                errorMsg = objModelMsg.getJSONArray("model.UserName").getString(0);
                            if (!objModelMsg.isNull("model.Password"))
                                errorMsg = objModelMsg.getJSONArray("model.Password").getString(0);
                        }

                        // An empty message, meaning no Message and no ModelState entry, falls back
                        // to the generic server toast.
                        if (errorMsg != null && !errorMsg.isEmpty()) {
                            new AlertDialog.Builder(RegisterActivity.this)
                                    .setMessage(errorMsg)
                                    .setPositiveButton(R.string.ok, null)
                                    .create()
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // A body that is not JSON shows the server-error toast. The progress
                        // dialog is still dismissed below.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                }
                // Reached after each branch above, including the catch, so the dialog closes
                // whatever error came back.
                progressDialog.dismiss();
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserName", editTextUsername.getText().toString());
                params.put("Password", editTextPassword.getText().toString());
                params.put("PhoneNumber", etPhone.getText().toString());
                params.put("Code", etCode.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @OnClick(R.id.btn_send)
    public void sendCode() {
        String phoneNumber = etPhone.getText().toString();
        String tag_json_obj = "json_get_sms_code_req";
        String url = Common.getBaseUrl() + "/api/Account/GetSmsCode?phoneNumber=" + phoneNumber;

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        SmsResponse smsResponse = gson.fromJson(response.toString(), SmsResponse.class);
                        if (smsResponse.isHasError()) {
                            new AlertDialog.Builder(RegisterActivity.this)
                                    .setMessage(smsResponse.getMessage())
                                    .setPositiveButton(R.string.ok, null)
                                    .create()
                                    .show();
                        } else {
                            // Swaps the resend button back for the count label and stores the new
                            // timer in the shared field, so onDestroy cancels this one.
                            tvTime.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.GONE);
                            tvTime.setText(wait + "s");
                            etPhone.setEnabled(false);
                            countDownTimer = new CountDownTimer(wait * 1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    tvTime.setText(millisUntilFinished / 1000 + "s");
                                }

                                public void onFinish() {
                                    tvTime.setVisibility(View.GONE);
                                    btnSend.setVisibility(View.VISIBLE);
                                }
                            }.start();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are passed to the shared error helper with the base context, and the
                // screen's state stays as it was.
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @OnClick(R.id.tv_agreement)
    public void agreeClick(){
        // Opens the article screen and passes a fixed id string under the extra key "id".
        Intent intent = new Intent(this, AritcleActivity.class);
        intent.putExtra("id","10000000-0000-0000-0000-000000000000");
        startActivity(intent);
    }
}
