/*
 * Checks the two fields and posts them as form parameters to the token endpoint. When the answer
 * holds an access_token, the token is stored in the preferences and in Common, and then the user
 * record is requested. Both requests go through the application's Volley queue, whose answers
 * arrive on the main thread, so the listeners touch views and dialogs directly. One progress
 * dialog is shown at submit and stays up through both requests. It is hidden when the token step
 * fails, and otherwise dismissed by backToMain, which every outcome of the user request reaches.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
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
import com.cylaza.yidinguser.model.User;
import com.cylaza.yidinguser.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with user name and password (OAuth password grant on /token). On success the token is
 * kept in the "yidinguser" preferences and Common, the user is loaded, and MainActivity is made
 * again so the home feed reads the new login state.
 */
public class LoginActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.editText_username)
    EditText editTextUsername;
    @Bind(R.id.usernameWrapper)
    TextInputLayout usernameWrapper;
    @Bind(R.id.editText_password)
    EditText editTextPassword;
    @Bind(R.id.passwordWrapper)
    TextInputLayout passwordWrapper;
    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.tv_register)
    TextView tvRegister;
    @Bind(R.id.tv_recovery)
    TextView tvRecovery;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come after setContentView; until then the annotated fields are null and the
        // click methods are not wired.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        // A swipe from the left edge closes the screen once the fling speed passes 2400 or the
        // drag passes 0.25 of the screen width.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog but does not cancel the request, so a late answer can still
        // complete the login.
        progressDialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window once the activity is gone.
        progressDialog.dismiss();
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

    @OnClick(R.id.btn_login)
    public void loginClick() {
        DeviceUtil.hideKeyboard(this);
        final String username = editTextUsername.getText().toString();
        final String password = editTextPassword.getText().toString();
        // The checks run in order and stop at the first empty field, so at most one error shows. A
        // field that passes has its earlier error cleared before the next check, e.g. a filled
        // name with an empty password shows only the password error.
        if (username.isEmpty()) {
            usernameWrapper.setError(getString(R.string.login_username_empty_error));
            return;
        }
        usernameWrapper.setErrorEnabled(false);
        if (password.isEmpty()) {
            passwordWrapper.setError(getString(R.string.password_empty_error));
            return;
        }
        passwordWrapper.setErrorEnabled(false);

        String tag_json_obj = "login_req";
        String url = Common.getBaseUrl() + "/token";

        progressDialog.show();
        // StringRequest sends the map from getParams as a form-encoded POST body, the shape the
        // password grant reads its fields from.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String accessToken;
                        try {
                            // A success body without access_token, or one that is not JSON, ends
                            // here with a server error toast and no stored state.
                            accessToken = new JSONObject(response).getString("access_token");
                        } catch (JSONException e) {
                            progressDialog.hide();
                            Toast.makeText(getApplicationContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The token is written before loadUser runs, so AppController restores
                        // this login after a restart even if loading the user fails.
                        SharedPreferences.Editor editor = getSharedPreferences("yidinguser", MODE_PRIVATE).edit();
                        editor.putBoolean("isloggedIn", true);
                        editor.putString("access_token", accessToken);
                        editor.apply();
                        // Set before loadUser so that the later requests and MainActivity's
                        // isLoggedIn check, which reads Common's token, see the login.
                        Common.setAccessToken(accessToken);
                        loadUser();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                // A refused login answers 400 with the reason in "error_description".
                String errorMsg = null;
                // networkResponse is null when no answer came back at all, as on a timeout or with
                // no connection; such errors skip the parsing and go to VolleyErrorHelper.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        // optString returns an empty string when the key is absent, and the check
                        // below treats that like no message.
                        errorMsg = new JSONObject(new String(response.data)).optString("error_description");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A reason sent by the server is shown in a dialog; any other failure, including a
                // body that is not JSON, goes to VolleyErrorHelper.
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                } else {
                    VolleyErrorHelper.handleError(error, getBaseContext());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("grant_type", "password");
                map.put("username", username);
                map.put("password", password);
                return map;
            }
        };
        // The tag "login_req" lets cancelPendingRequests drop this request.
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    @OnClick(R.id.tv_register)
    public void registerClick() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @OnClick(R.id.tv_recovery)
    public void recoveryClick() {
        startActivity(new Intent(this, RecoveryActivity.class));
    }

    /**
     * Loads the signed-in user into Common. The login stands even when this fails: MainActivity
     * loads the user again.
     */
    private void loadUser() {
        String tag_json_obj = "json_load_user_req";
        String url = Common.getBaseUrl() + "/api/Account/User/";

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Date fields in the user JSON are read with this pattern, i.e. year-month-day, a
                // literal T, then hours, minutes and seconds, with no zone or fraction.
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonBuilder.create();
                Common.setUser(gson.fromJson(response.toString(), User.class));
                // The success and error paths both end in backToMain, so once the token is stored
                // the login screen always closes.
                backToMain();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
                backToMain();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void backToMain() {
        // dismiss and not hide, because the activity finishes a few lines below.
        progressDialog.dismiss();
        // CLEAR_TOP without SINGLE_TOP makes MainActivity again, so its fragments read the new
        // login state.
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity, including this
        // one, before the new instance starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish also covers the case where MainActivity was not below this screen, so the login
        // screen never stays on the back stack.
        finish();
    }
}
