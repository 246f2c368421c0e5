/*
 * Hosts one content fragment at a time in content_frame, swaps it by replace when a drawer item is
 * picked, and lets the questions and my-info items through only when Common holds an access token.
 * The drawer header is filled from Common.getUser() at once, and again when a fresh user record
 * loads. An avatar change posted on EventBus updates both the cached user and the header image.
 * The EventBus registration lasts from onCreate to onDestroy.
 */
package com.cylaza.yidinguser.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.events.UpdateAvatarEvent;
import com.cylaza.yidinguser.fragments.ExpertsFragment;
import com.cylaza.yidinguser.fragments.MainFragment;
import com.cylaza.yidinguser.fragments.MyQuestionsFragment;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonObjectRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.User;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONObject;

/**
 * Start screen. The content area shows the home feed, the experts or the user's questions; each
 * fragment sets its own toolbar, whose home button opens the navigation drawer. The drawer header
 * shows the signed-in user's avatar and name.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.nav_view)
    NavigationView navView;

    // The header is inflated by the NavigationView, so its views are looked up there.
    SimpleDraweeView ivAvatar;
    TextView tvUsername;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so avatar updates posted from other
        // screens reach this activity even while it is not in front.
        EventBus.getDefault().register(this);

        // getHeaderView(0) returns the first header the NavigationView inflated from its layout.
        View header = navView.getHeaderView(0);
        ivAvatar = (SimpleDraweeView) header.findViewById(R.id.iv_avatar);
        tvUsername = (TextView) header.findViewById(R.id.tv_username);
        navView.setNavigationItemSelectedListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // setCancelable(true) lets back close the dialog, but the load carries on and can still
        // open UserInfoActivity when it returns.
        progressDialog.setCancelable(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(new MainFragment());
            navView.setCheckedItem(R.id.nav_home);
        }

        // Shows whatever user is cached first, e.g. the one LoginActivity just stored, then
        // refreshes from the server when a token exists; with no cached user the header keeps what
        // the layout defines.
        showUser(Common.getUser());
        if (isLoggedIn()) {
            loadUser(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The fragments make their own toolbar the action bar, so its home press arrives
                // here and opens the drawer instead of going back.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the item becomes the checked one; my info opens a screen of its own and the
     * signed-in items open LoginActivity instead when nobody is signed in.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes for every item, including the ones that then start another activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new MainFragment());
                return true;
            case R.id.nav_experts:
                showFragment(new ExpertsFragment());
                return true;
            case R.id.nav_my_questions:
                if (!isLoggedIn()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    // Returning false leaves the previous item checked, since the content did not
                    // change.
                    return false;
                }
                showFragment(new MyQuestionsFragment());
                return true;
            case R.id.nav_my_info:
                if (!isLoggedIn()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (Common.getUser() == null) {
                    // UserInfoActivity shows Common.getUser(), so it opens once the user is loaded.
                    progressDialog.show();
                    loadUser(true);
                } else {
                    startActivity(new Intent(this, UserInfoActivity.class));
                }
                // False keeps the current fragment's item checked, because this item never
                // replaces the content.
                return false;
            default:
                return false;
        }
    }

    private boolean isLoggedIn() {
        // Only the token is checked, so Common.getUser() can still be null while signed in; that
        // is why my info loads the user on demand.
        return Common.getAccessToken() != null;
    }

    private void showFragment(Fragment fragment) {
        // replace removes the current fragment, so each selection builds a new one, and because
        // the transaction is not added to the back stack, back leaves the activity instead of
        // returning to the previous fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    private void showUser(User user) {
        if (user == null) {
            return;
        }
        if (user.getAvatar() != null) {
            // With a stored avatar "a.png" the URL is the avatar base URL plus "/a.png"; without
            // one, the "res:/" scheme makes Fresco load the bundled default drawable by its
            // resource id.
            ivAvatar.setImageURI(Uri.parse(Common.getBase_user_avatar_url() + "/" + user.getAvatar()));
        } else {
            ivAvatar.setImageURI(Uri.parse("res:/" + R.drawable.avatar_default));
        }
        tvUsername.setText(user.getUserName());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateAvatarEvent(UpdateAvatarEvent event) {
        // The cached user is updated too, so a later showUser or UserInfoActivity sees the new
        // file name.
        Common.getUser().setAvatar(event.getFileName());
        ivAvatar.setImageURI(Uri.parse(Common.getBase_user_avatar_url() + "/" + event.getFileName()));
    }

    /**
     * openUserInfo is true only on the my-info path, which also showed the progress dialog; the
     * start-up refresh passes false and only repaints the header.
     */
    private void loadUser(final boolean openUserInfo) {
        String tag_json_obj = "json_load_user_req";
        String url = Common.getBaseUrl() + "/api/Account/User/";

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonBuilder.create();
                User user = gson.fromJson(response.toString(), User.class);
                Common.setUser(user);
                showUser(user);
                if (openUserInfo) {
                    progressDialog.hide();
                    startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hiding does nothing harmful when the dialog was never shown, as on the start-up
                // refresh.
                progressDialog.hide();
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });

        // Uses the same tag, json_load_user_req, as LoginActivity's user request, so cancelling
        // that tag drops both.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
