/*
 * Lets the user write a text message, attach images in six grid slots, and post it as a thread. On
 * start, a server call asks whether posting is allowed; a reply of "false" hides submit and offers
 * only a way back. A tap on a slot stores that slot's tag, and the tag travels through the camera
 * or gallery request code back to onActivityResult, which fills the slot. The `images` list
 * records the filled slots. Submit first checks the input, then uploads every filled slot's bitmap
 * as one multipart body. It then builds a thread whose attachments come from the upload reply, and
 * posts it.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonObjectRequestAuth;
import com.cylaza.yidinguser.helper.StringRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.FileInfo;
import com.cylaza.yidinguser.model.ThreadAttachment;
import com.cylaza.yidinguser.utils.DeviceUtil;
import com.cylaza.yidinguser.utils.FileUtil;
import com.cylaza.yidinguser.utils.MultipartRequest;
import com.cylaza.yidinguser.utils.ScalingUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    @Bind(R.id.et_content)
    EditText etContent;
    @Bind(R.id.iv_image1)
    ImageView ivImage1;
    @Bind(R.id.cardView1)
    CardView cardView1;
    @Bind(R.id.iv_image2)
    ImageView ivImage2;
    @Bind(R.id.cardView2)
    CardView cardView2;
    @Bind(R.id.iv_image3)
    ImageView ivImage3;
    @Bind(R.id.cardView3)
    CardView cardView3;
    @Bind(R.id.iv_image4)
    ImageView ivImage4;
    @Bind(R.id.cardView4)
    CardView cardView4;
    @Bind(R.id.iv_image5)
    ImageView ivImage5;
    @Bind(R.id.cardView5)
    CardView cardView5;
    @Bind(R.id.iv_image6)
    ImageView ivImage6;
    @Bind(R.id.cardView6)
    CardView cardView6;
    @Bind(R.id.gridLayout)
    GridLayout gridLayout;

    /**
     * One shared temp file name: the camera writes the photo to it, onActivityResult reads it
     * back, and uploadFile uses it as the file name of every part.
     */
    public String photoFileName = "ydu_temp_photo.png";
    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    public final static int PICK_PHOTO_CODE = 1046;
    private ProgressDialog progressDialog;
    /**
     * Time of the last submit that passed the double-click check, in milliseconds. It starts at 0,
     * so the first tap always passes.
     */
    long lastClick;
    /**
     * Filled by uploadFile and then handed to the upload request.
     */
    private byte[] multipartBody;
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 99;
    /**
     * Tags of the slots that currently hold an image, with no duplicates, in the order they were
     * first filled. The upload sends parts in this order, and the attachment loop maps reply
     * entries back to slots by the same index.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Tag of the slot tapped last. It is set in cardViewClick and read later by pickImage,
     * showCamera and the gallery request, so a second tap before a result arrives changes which
     * slot gets filled.
     */
    private String tag = "";
    ArrayList<FileInfo> fileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);
        // Must follow setContentView, because binding looks the views up in the layout that has
        // just been inflated.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);
        // Lets the user close the screen by swiping from the left edge. The swipe has to pass a
        // quarter of the width or exceed the velocity threshold.
        SlidrConfig config = new SlidrConfig.Builder().position(SlidrPosition.LEFT)
                .velocityThreshold(2400).distanceThreshold(0.25f).build();
        Slidr.attach(this, config);

        // Three square cards per row, with 50 dp of total margin. For example, a 1080 px wide
        // screen with 50 dp worth 150 px gives (1080 − 150) / 3 = 310 px per side.
        int width = (DeviceUtil.getDeviceWidth(this) - DeviceUtil.ConvertDpToPx(this, 50)) / 3;
        // Covers the six slot tags, 8001 to 8006; each tagged image sits in its card.
        for (int i = 8001; i < 8007; i++) {
            // Each tagged ImageView's parent must be a CardView, or this cast throws.
            CardView cardView = (CardView) gridLayout.findViewWithTag(String.valueOf(i)).getParent();
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            params.height = width;
            params.width = width;
        }

        // Shared by the loading check and by submission; only its message changes between them.
        // The back key can cancel it, but a tap outside cannot.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        initPoint();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow follows the same path as the back key, including its
            // transition and dialog dismissal.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The exit transition has to be set right after the activity starts finishing to take
        // effect. The dismiss keeps the dialog from outliving the window.
        super.onBackPressed();
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        progressDialog.dismiss();
        finish();
    }

    @OnClick(R.id.fab)
    public void fabClick() {
        // The OK button does nothing beyond closing the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.thread_help)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Picks the menu for the slot in `tag`. An empty slot gets photo_arrays1; a filled slot gets
     * photo_arrays2, whose third entry (index 2) clears the slot. Options: 0 camera, 1 gallery, 2
     * clear.
     */
    public void pickImage() {
        int array = R.array.photo_arrays1;
        if (images.contains(tag)) {
            array = R.array.photo_arrays2;
        }
        String[] items = getResources().getStringArray(array);
        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Without the storage permission, the camera waits for
                        // onRequestPermissionsResult, which opens it through doNext if the
                        // permission is granted. The slot is still taken from `tag` at that point.
                        if (ContextCompat.checkSelfPermission(ThreadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ThreadActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                        } else {
                            showCamera();
                        }
                        break;
                    case 1:

                        try {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The request code is the slot tag itself, so onActivityResult knows
                            // which slot to fill. Tapping slot "8003" requests code 8003. If no
                            // app can handle the request, nothing happens.
                            int code = Integer.parseInt(tag);
                            startActivityForResult(intent, code);
                        } catch (ActivityNotFoundException e) {

                        }
                        break;
                    case 2:
                        // Puts the camera placeholder back and drops the slot from `images`, so it
                        // is no longer uploaded.
                        ImageView iv = (ImageView) gridLayout.findViewWithTag(tag);
                        iv.setImageResource(R.drawable.ic_camera_white);
                        images.remove(tag);
                        break;
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setItems(items, cameraListener)
                .create();
        dialog.show();
    }

    /**
     * Sends the slot tag plus 10000 as the request code, to separate camera results from gallery
     * ones. Any failure is only printed.
     */
    private void showCamera() {
        try {
            // create Intent to take a picture and return control to the calling application
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri fileUri = FileUtil.getPhotoFileUri(photoFileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            int code = Integer.parseInt(tag);
            // For example, slot "8003" gives 18003.
            int result = code + 10000;
            startActivityForResult(intent, result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This 1×1 bitmap is only an initial value; every path that reaches the slot update
        // assigns both takenImage and temp first.
        Bitmap takenImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap temp;
        int code = requestCode;
        //拍照返回
        if (requestCode > 10000) {
            if (resultCode == RESULT_OK) {
                Uri takenPhotoUri = FileUtil.getPhotoFileUri(photoFileName);
                // Reads back the file the camera wrote to the shared temp name, not the returned
                // intent.
                takenImage = BitmapFactory.decodeFile(takenPhotoUri.getPath());
                // Fits the image within 1024×1024 before it is shown and later uploaded.
                temp = ScalingUtil.createScaledBitmap(takenImage, 1024,
                        1024, ScalingUtil.ScalingLogic.FIT);
                // Undoes the camera offset: 18003 becomes 8003, the slot's tag.
                code = requestCode - 10000;
            } else { // Result was a failure
                Toast.makeText(this, R.string.take_photo_fail, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // A cancelled gallery pick returns no data. The slot is left as it was.
            if (data == null) {
                return;
            }
            Uri photoUri = data.getData();

            try {
                takenImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                temp = ScalingUtil.createScaledBitmap(takenImage, 1024,
                        1024, ScalingUtil.ScalingLogic.FIT);
            } catch (IOException e) {
                return;
            }
        }

        // Re-filling a slot replaces its image but keeps its one entry and its original position
        // in `images`.
        if (!images.contains(String.valueOf(code))) {
            images.add(String.valueOf(code));
        }
        ImageView imageView = (ImageView) gridLayout.findViewWithTag(String.valueOf(code));
        imageView.setImageBitmap(temp);
    }

    @OnClick(R.id.btn_submit)
    public void submitClick() {
        btnSubmit.setClickable(false);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.show();
        long now = System.currentTimeMillis();

        // Rejects a tap within 2000 ms of the last accepted one. For example, accepted at t = 5000
        // and tapped again at t = 6500: rejected. Rejected taps don't move lastClick, so t = 7001
        // passes.
        if (now - lastClick <= 2000) {
            Toast.makeText(ThreadActivity.this, "您点击过快，请稍后再提交！", Toast.LENGTH_SHORT).show();
            progressDialog.hide();
            btnSubmit.setClickable(true);
        } else {
            lastClick = now;
            String content = etContent.getText().toString();
            if (content.isEmpty()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("请输入您所需要咨询的内容！")
                        .setPositiveButton(R.string.ok, null)
                        .create();
                dialog.show();
                progressDialog.hide();
                btnSubmit.setClickable(true);
            } else {
                // At least one image is required before anything is uploaded.
                if (images.size() == 0) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage("请上传图片！")
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    dialog.show();
                    progressDialog.hide();
                    btnSubmit.setClickable(true);
                } else {
                    uploadFile();
                }
            }
        }
    }

    /**
     * Builds one multipart body from every filled slot and sends it. When the reply arrives, it
     * builds the thread and hands it to postThread.
     */
    private void uploadFile() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            for (String image : images) {
                ImageView imageView = (ImageView) gridLayout.findViewWithTag(image);
                // Reads the bitmap straight from the ImageView, so a slot counts only if
                // onActivityResult set it with setImageBitmap.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                byte[] fileData1 = FileUtil.getFileDataFromBitmap(bitmap);
                FileUtil.buildPart(dos, fileData1, photoFileName);
            }
            // The closing boundary has a trailing "--" and comes after all parts.
            dos.writeBytes("--" + FileUtil.boundary + "--" + "\r\n");
            multipartBody = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.hide();
            btnSubmit.setClickable(true);
        }

        String url = Common.getBaseUrl() + "/api/upload";
        Map<String, String> params = new HashMap<>();
        // `params` is left empty; everything is sent in the prebuilt body.
        MultipartRequest multipartRequest = new MultipartRequest(url, params, FileUtil.mimeType, multipartBody, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    Type listType = new TypeToken<ArrayList<FileInfo>>() {
                    }.getType();
                    // The reply is expected to be a JSON array of file records.
                    fileList = gson.fromJson(json, listType);
                    com.cylaza.yidinguser.model.Thread thread = new com.cylaza.yidinguser.model.Thread();
                    ArrayList<ThreadAttachment> threadAttachments = new ArrayList<>();
                    // Pairs the i-th returned file with the i-th tag in `images`, passed as an
                    // int. Each attachment therefore records the slot it came from, which relies
                    // on the reply keeping upload order.
                    for (int i = 0; i < fileList.size(); i++) {
                        FileInfo fileInfo = fileList.get(i);
                        ThreadAttachment attach = new ThreadAttachment(null, fileInfo.getFileName(), fileInfo.getFileType(), fileInfo.getFileSize(), fileInfo.getFilePath(), Integer.parseInt(images.get(i)));
                        threadAttachments.add(attach);
                    }

                    String content = etContent.getText().toString();
                    thread.setContent(content);
                    // Fixed values for every post from this screen: category 1, status 0, public.
                    thread.setCategoryId(1);
                    thread.setStatus(0);
                    thread.setIsPublic(true);
                    thread.setThreadAttachments(threadAttachments);
                    thread.setAttachmentsNumber(fileList.size());

                    String threadJson = gson.toJson(thread);
                    // Gson output goes through postThread, which parses it into a JSONObject for
                    // the request.
                    postThread(threadJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    btnSubmit.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed upload posts nothing and re-enables submit.
                progressDialog.hide();
                btnSubmit.setClickable(true);
                Toast.makeText(getBaseContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(multipartRequest, "upload_thread_image_request");
    }

    /**
     * Posts the thread JSON. A reply without IsError or Message counts as a parse failure and
     * re-enables submit.
     */
    private void postThread(String json) {
        String tag_json_obj = "json_post_thread_req";
        String url = Common.getBaseUrl() + "/api/Thread/";

        JSONObject jsonObject = new JSONObject();

        try {
            // If the JSON cannot be parsed, this toasts and returns without posting.
            jsonObject = new JSONObject(json);
        } catch (JSONException e1) {
            Toast.makeText(this, R.string.server_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply carries IsError and Message. When IsError is true, the
                            // server's message is shown as is and submit can be tapped again.
                            boolean isError = response.getBoolean("IsError");
                            String message = response.getString("Message");
                            if (isError) {
                                AlertDialog dialog = new AlertDialog.Builder(ThreadActivity.this)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, null)
                                        .create();
                                dialog.show();
                                btnSubmit.setClickable(true);
                            } else {
                                AlertDialog dialog = new AlertDialog.Builder(ThreadActivity.this)
                                        .setMessage(R.string.thread_post_success)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // After a successful post, OK closes the screen;
                                                // submit stays disabled until then.
                                                onBackPressed();
                                            }
                                        })
                                        .create();
                                dialog.show();
                            }
                        } catch (JSONException e) {
                            btnSubmit.setClickable(true);
                            return;
                        } finally {
                            progressDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is reported through the shared error helper, and
                // submit can be tapped again.
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
                btnSubmit.setClickable(true);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    @OnClick({R.id.iv_image1, R.id.iv_image2, R.id.iv_image3, R.id.iv_image4, R.id.iv_image5, R.id.iv_image6})
    public void cardViewClick(View view) {
        // Hides the keyboard first, since the text field may still have focus while the picker
        // opens.
        DeviceUtil.hideKeyboard(this);
        // A slot's tag doubles as its request code, so it must be an integer string such as
        // "8001".
        tag = view.getTag().toString();
        pickImage();
    }

    /**
     * Asks the server whether this user may post: POST to "/api/CanThread?isPublic=true&type=0",
     * with the same two values as form parameters. It runs from onCreate with the progress dialog
     * showing.
     */
    public void initPoint() {
        String tag_json_obj = "get_user_point_req";

        String url = Common.getBaseUrl() + String.format("/api/CanThread?isPublic=%b&type=%d", true, 0);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.show();
        StringRequestAuth ObjReq = new StringRequestAuth(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact body "false" blocks posting. The submit button is hidden
                        // and the user is sent back; any other reply leaves the screen usable.
                        if (response.equals("false")) {
                            btnSubmit.setVisibility(View.INVISIBLE);
                            AlertDialog dialog = new AlertDialog.Builder(ThreadActivity.this)
                                    .setMessage(R.string.not_enough_point)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                        progressDialog.hide();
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
                map.put("isPublic", "true");
                map.put("type", "0");
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(ObjReq, tag_json_obj);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // The camera opens only for this request code and only if the first result is a grant. A
        // denial, or an interrupted request with no results, does nothing.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        }
    }
}
