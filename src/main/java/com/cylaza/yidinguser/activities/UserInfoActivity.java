/*
 * Shows the signed-in user's profile: avatar, username, balance, points and a list of rows built
 * from a User. On create it binds the views, registers with EventBus and fills the screen from the
 * locally cached user. It then fetches the user from the server and rebuilds the list, and a
 * UserInfoEvent triggers the same refetch. Tapping the avatar offers the camera or the gallery;
 * the chosen image is cropped to 200x200 and uploaded as multipart. The returned file name is then
 * saved through updateValue, which refreshes the avatar and posts an UpdateAvatarEvent.
 */
package com.cylaza.yidinguser.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.adapters.UserInfoAdapter;
import com.cylaza.yidinguser.decorations.SimpleDividerItemDecoration;
import com.cylaza.yidinguser.events.UpdateAvatarEvent;
import com.cylaza.yidinguser.events.UserInfoEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonObjectRequestAuth;
import com.cylaza.yidinguser.helper.StringRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.User;
import com.cylaza.yidinguser.model.UserInfo;
import com.cylaza.yidinguser.utils.FileUtil;
import com.cylaza.yidinguser.utils.MultipartRequest;
import com.cylaza.yidinguser.utils.ScalingUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {
    @Bind(R.id.tool_bar)
    Toolbar toolBar;
    @Bind(R.id.rv_info)
    RecyclerView rvInfo;
    @Bind(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_money)
    TextView tvMoney;
    @Bind(R.id.tv_point)
    TextView tvPoint;
    @Bind(R.id.btn_pay)
    Button btnPay;

    /**
     * Serves both as the file the camera writes to and as the file name of the uploaded multipart
     * part.
     */
    public String photoFileName = "yde_avatar_photo.png";
    /**
     * Request codes tell onActivityResult whether a result came from the gallery picker or from
     * the camera.
     */
    public static final int PICK_PHOTO_CODE = 1046;
    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;

    private List<UserInfo> userInfos;
    private UserInfoAdapter userInfoAdapter;
    private ProgressDialog progressDialog;
    private User user;

    /**
     * Overwritten by each updateAvatar call with the complete multipart payload that is sent in
     * the upload.
     */
    private byte[] multipartBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onUserEvent is only delivered while
        // this activity exists.
        EventBus.getDefault().register(this);

        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Slides in from the right; onBackPressed plays the matching slide-out to the right.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);
        // Slidr lets a swipe from the left edge close the screen once the fling speed passes 2400
        // or the drag passes a quarter of the width.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .build();
        Slidr.attach(this, config);

        // initView must run before loadUser, because the response handler clears userInfos and
        // notifies userInfoAdapter, which initView creates.
        initView();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        loadUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window when the activity is
        // destroyed while it is showing.
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        finish();
    }

    @OnClick(R.id.btn_pay)
    public void payClick() {
        Intent intent = new Intent(this, PayActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the screen from the cached Common user, so it shows at once before loadUser returns
     * fresh data.
     */
    private void initView() {
        user = Common.getUser();
        if (user.getAvatar() != null) {
            String avatarUrl = Common.getBase_user_avatar_url() + "/" + user.getAvatar();
            Uri uri = Uri.parse(avatarUrl);
            ivAvatar.setImageURI(uri);
        } else {
            // Fresco's "res:/" scheme followed by the integer resource id loads the bundled
            // default avatar.
            String path = "res:/" + R.drawable.avatar_default;
            Uri uri = Uri.parse(path);
            ivAvatar.setImageURI(uri);
        }

        tvUsername.setText(user.getUserName());
        // %.0f rounds points to a whole number (12.6 gives "13"), and %.2f shows money with two
        // decimals (5 gives "5.00").
        tvPoint.setText(String.format("%.0f", user.getPoint()));
        tvMoney.setText(String.format("%.2f", user.getMoney()));

        userInfos = new ArrayList<>();
        bindList(user);

        userInfoAdapter = new UserInfoAdapter(userInfos);
        rvInfo.setAdapter(userInfoAdapter);
        rvInfo.setLayoutManager(new LinearLayoutManager(this));
        SimpleDividerItemDecoration itemDecoration = new SimpleDividerItemDecoration(this);
        rvInfo.addItemDecoration(itemDecoration);
    }

    /**
     * Appends six rows without clearing, so callers must clear userInfos first or the rows repeat.
     * It also refreshes money and points, but not the username or the avatar.
     */
    private void bindList(User user) {
        userInfos.add(new UserInfo("name", "姓名", user.getName(), false));
        userInfos.add(new UserInfo("sex", "性别", user.getSex(), false));
        userInfos.add(new UserInfo("phoneNumber", "手机", user.getPhoneNumber(), false));
        userInfos.add(new UserInfo("email", "邮箱", user.getEmail(), false));
        userInfos.add(new UserInfo("address", "地址", user.getAddress(), false));
        // The password row carries an empty value and only acts as an entry for changing the
        // password.
        userInfos.add(new UserInfo("password", "修改密码", "", false));
        tvMoney.setText(String.format("%.2f", user.getMoney()));
        tvPoint.setText(String.format("%.0f", user.getPoint()));
    }

    /**
     * Delivered on the main thread, so the request it starts and the list update it leads to touch
     * views safely.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserInfoEvent event) {
        loadUser();
    }

    private void loadUser() {
        String tag_json_obj = "json_load_user_req";

        String url = Common.getBaseUrl() + "/api/Account/User/";


        // Request a json object response from the provided URL.
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Matches server timestamps written as date, 'T' and time with no zone or
                // fractional seconds; other shapes fail to parse.
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonBuilder.create();
                User user = gson.fromJson(response.toString(), User.class);
                // Replaces the shared cached user so that later Common.getUser calls see the fresh
                // data.
                Common.setUser(user);

                // Cleared before bindList so the six rows replace the old ones instead of doubling
                // them.
                userInfos.clear();
                bindList(user);
                userInfoAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });

        /* Add the request to the RequestQueue.*/
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @OnClick(R.id.iv_avatar)
    public void avatarClick() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择头像")
                .setItems(R.array.photo_arrays1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in photo_arrays1: 0 opens the camera and
                        // 1 opens the gallery.
                        switch (which) {
                            case 0://camera
                                // The camera path needs external storage, so without the
                                // permission the request is made first. The answer reaches doNext,
                                // which then opens the camera.
                                if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                } else {
                                    showCamera();
                                }
                                break;
                            case 1://photo library
                                try {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, PICK_PHOTO_CODE);
                                } catch (ActivityNotFoundException e) {
                                }
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 启动相机拍照
     */
    private void showCamera() {
        try {
            Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full-size image to this Uri instead of
            // returning it in the result intent, which is why onActivityResult reads the file
            // back.
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getPhotoFileUri(photoFileName)); // 设置额外信息
            startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri takenPhotoUri = FileUtil.getPhotoFileUri(photoFileName);
            // Rebuilds the same Uri from photoFileName and decodes the file the camera just wrote.
            Bitmap takenImage = BitmapFactory.decodeFile(takenPhotoUri.getPath());

            updateAvatar(takenImage);
        }
        if (requestCode == PICK_PHOTO_CODE) {
            // A dismissed picker delivers null data, which is skipped.
            if (data != null) {
                Uri photoUri = data.getData();
                try {
                    Bitmap takenImage = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    updateAvatar(takenImage);
                } catch (IOException e) {
                    Toast.makeText(this, "读取图片失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void updateAvatar(Bitmap bitmap) {
        try {
            // Crops to a 200x200 bitmap before encoding, keeping the upload small and square.
            Bitmap temp = ScalingUtil.createScaledBitmap(bitmap, 200, 200, ScalingUtil.ScalingLogic.CROP);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            byte[] fileData = FileUtil.getFileDataFromBitmap(temp);
            // The bytes are already extracted, so the scaled bitmap is freed; temp must not be
            // used after this.
            temp.recycle();

            FileUtil.buildPart(dos, fileData, photoFileName);
            // The closing "--boundary--" line ends the body after its single image part.
            dos.writeBytes("--" + FileUtil.boundary + "--\r\n");

            multipartBody = bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        progressDialog.show();

        String url = Common.getBaseUrl() + "/api/uploadAvatar";

        // No text fields are sent; the image part is the only content.
        Map<String, String> params = new HashMap<>();

        MultipartRequest multipartRequest = new MultipartRequest(url, params, FileUtil.mimeType, multipartBody, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // Expects a JSON array whose first object holds the stored file name under
                    // "FileName".
                    String json = new String(response.data);
                    JSONArray array = new JSONArray(json);
                    JSONObject obj = array.getJSONObject(0);
                    String fileName = obj.getString("FileName");
                    // Chains the profile update; the progress dialog stays up until that second
                    // request hides it.
                    updateValue("avatar", fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
                progressDialog.hide();
            }
        });
        AppController.getInstance().addToRequestQueue(multipartRequest, "update_avatar_request");
    }

    /**
     * Sends a form POST of Type and Value. It is only called with "avatar", so the success handler
     * treats value as the avatar file name.
     */
    private void updateValue(final String type, final String value) {
        String tag_json_obj = "json_update_userinfo_req";

        String url = Common.getBaseUrl() + "/api/Account/User/";

        StringRequestAuth request = new StringRequestAuth(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Uri uri = Uri.parse(Common.getBase_user_avatar_url() + "/" + value);
                ivAvatar.setImageURI(uri);
                progressDialog.hide();

                // Lets other subscribers refresh their own copy of the avatar with the new file
                // name.
                EventBus.getDefault().post(new UpdateAvatarEvent(value));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Type", type);
                map.put("Value", value);

                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }

    /**
     * Passed with the storage permission request and matched again in doNext to recognise the
     * answer.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 99;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Opens the camera only when the storage permission was granted; a denial leaves the dialog
     * closed with no further action.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // grantResults is empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            }
        }
    }
}
