/*
 * Edits an existing thread made of text and up to six image slots, then saves it back to the
 * server. onCreate sizes the slots and loads the thread by its intent id; initView then fills the
 * text box and each slot whose tag matches an attachment. Clicking a slot offers camera, gallery
 * or removal, and onActivityResult puts the chosen image in the slot and records it as an
 * attachment with no id. On submit, uploadFile sends only those id-less images as one multipart
 * request, copies the returned file info into them in order, and putThread sends the whole thread
 * as JSON.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.events.ThreadEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonObjectRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.FileInfo;
import com.cylaza.yidinguser.model.ThreadAttachment;
import com.cylaza.yidinguser.utils.DeviceUtil;
import com.cylaza.yidinguser.utils.FileUtil;
import com.cylaza.yidinguser.utils.MultipartRequest;
import com.cylaza.yidinguser.utils.ScalingUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every handler works on the shared thread object, whose attachment list stands for the
 * slots that currently hold an image.
 */
public class ThreadEditActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    @Bind(R.id.et_content)
    EditText etContent;
    @Bind(R.id.gridLayout)
    GridLayout gridLayout;

    /**
     * The camera writes its photo to this file and onActivityResult reads it back from there;
     * every upload part is also sent under this name.
     */
    public String photoFileName = "ydu_temp_photo.png";
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    public static final int PICK_PHOTO_CODE = 1046;

    /**
     * Filled by uploadFile just before it builds the MultipartRequest, and used as that request's
     * body.
     */
    private byte[] multipartBody;

    private ProgressDialog progressDialog;

    /**
     * Read from the "id" intent extra in onCreate. It forms the last part of the GET url in
     * loadData.
     */
    private String id;
    /**
     * Replaced by the upload response. Its entries are matched by position to the attachments that
     * have a null id.
     */
    ArrayList<FileInfo> fileList = new ArrayList<>();
    /**
     * Starts empty and is replaced by the parsed GET response. pickImage and onActivityResult find
     * and remove entries using a fresh ThreadAttachment built from a slot tag.
     */
    com.cylaza.yidinguser.model.Thread thread = new com.cylaza.yidinguser.model.Thread();
    /**
     * Time in milliseconds of the last submit that got past the throttle. It starts at 0, so the
     * first click always passes.
     */
    long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);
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
                .velocityThreshold(2400f)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        // Initialize CardView Size.
        int width =(DeviceUtil.getDeviceWidth(this) - DeviceUtil.ConvertDpToPx(this, 50)) / 3;
        // Slot tags are the strings "8001" to "8006" on the images inside the cards. The same
        // numbers are used as attachment tags and as request codes.
        for (int i = 8001; i <8007; i++) {
            // findViewWithTag returns the image, and its parent is the CardView that gets resized.
            // Each of the six tags must be in the layout, or this line fails with a null parent.
            // For example, on a 1080 px wide screen at 3x density, 50 dp is 150 px, so each card
            // is (1080 - 150) / 3 = 310 px square.
            CardView cardView = (CardView) gridLayout.findViewWithTag(String.valueOf(i)).getParent();
            ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
            // Changing the existing params object is enough here because the first layout pass has
            // not run yet.
            layoutParams.height = width;
            layoutParams.width = width;
        }

        // One dialog is shared by loading and submitting. The back key can cancel it, but a touch
        // outside cannot.
        progressDialog = new ProgressDialog(ThreadEditActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        id = getIntent().getStringExtra("id");
        loadData();
    }

    /**
     * Shows the loading dialog and issues an authenticated GET for the thread. On success the
     * reply is parsed into thread and initView runs, which hides the dialog. On error the helper
     * reports the failure and the dialog is hidden.
     */
    private void loadData() {
        String tag_json_obj = "get_thread_req";
        String url = Common.getBaseUrl() + "/api/Thread/" + id;
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.show();

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Dates are parsed in this pattern, and uploadFile writes them back in the
                        // same pattern.
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        thread = gson.fromJson(response.toString(), com.cylaza.yidinguser.model.Thread.class);
                        initView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        });
        // The tag lets the queue identify this request, for example to cancel it.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    // Image Load with Fresco
    private void initView() {
        // Each attachment's tag picks the slot image with the same tag string, so tag 8003 fills
        // the view tagged "8003". The image url is the image base url, then "/", then the file
        // name.
        etContent.setText(thread.getContent());
        for (ThreadAttachment attachment : thread.getThreadAttachments()) {
            final ImageView imageView = (ImageView) gridLayout.findViewWithTag(String.valueOf(attachment.getTag()));
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(Common.getBase_image_url() + "/" + attachment.getFileName()))
                    .setProgressiveRenderingEnabled(true).build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Fetches are tied to this activity as caller context. Images fill in on the UI thread
            // after the loading dialog is already hidden below.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // Fresco releases its bitmap after this call, so the slot keeps a copy.
                    imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                }

                @Override
                protected void onFailureImpl(DataSource dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
        // The dialog is hidden once all fetches have started, without waiting for any image to
        // arrive.
        progressDialog.hide();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same path as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the reverse of the opening transition. The dialog is dismissed, not just hidden,
     * because the activity is closing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        progressDialog.dismiss();
        finish();
    }

    /*
    * Help - fab
     */
    @OnClick(R.id.fab)
    public void fabClick() {
        // Shows the help text. Its OK button only closes the dialog.
        new AlertDialog.Builder(ThreadEditActivity.this)
                .setMessage(R.string.thread_help)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User clicked OK button
                    }
                }).create().show();
    }

    /**
     * Chooses the menu by slot state: photo_arrays2 when the slot already has an attachment,
     * photo_arrays1 otherwise. The chosen item index selects the action: 0 opens the camera, 1
     * opens the gallery, and 2 clears the slot. Index 2 can only be reached if the chosen array
     * has a third item.
     */
    public void pickImage(final String tag) {
        int arrayId = R.array.photo_arrays1;
        if (thread.getThreadAttachments().contains(new ThreadAttachment(Integer.parseInt(tag)))) {
            arrayId = R.array.photo_arrays2;
        }
        String[] items = getResources().getStringArray(arrayId);

        AlertDialog dialog = new AlertDialog.Builder(ThreadEditActivity.this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getPhotoFileUri(photoFileName));
                                    // Camera requests add 10000 to the slot tag so
                                    // onActivityResult can tell them from gallery requests; tag
                                    // 8002 becomes 18002. AppCompatActivity accepts only request
                                    // codes that fit in 16 bits, and the largest here, 18006,
                                    // does.
                                    int code = Integer.parseInt(tag) + 10000;
                                    startActivityForResult(intent, code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    // Gallery requests use the plain slot tag, for example 8002.
                                    int code = Integer.parseInt(tag);
                                    startActivityForResult(intent, code);
                                } catch (ActivityNotFoundException e) {
                                }
                                break;
                            case 2:
                                ImageView imageView = (ImageView) gridLayout.findViewWithTag(tag);
                                // The slot goes back to the camera icon, its attachment is
                                // removed, and the count is set from the list size. submitClick
                                // relies on that count to require at least one image.
                                imageView.setImageResource(R.drawable.ic_camera_white);

                                ArrayList<ThreadAttachment> attachments = thread.getThreadAttachments();
                                ThreadAttachment threadAttachment = new ThreadAttachment(Integer.parseInt(tag));
                                attachments.remove(threadAttachment);
                                thread.setAttachmentsNumber(attachments.size());
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * The request code gives both the source and the slot. A code above 10000 is a camera result
     * for slot code - 10000; any other code is a gallery result whose code is the slot itself. A
     * cancelled camera shot, missing gallery data or an unreadable image each return early and
     * leave the slot and the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 1x1 placeholder, replaced below; a pick that gives no image leaves the slot unchanged.
        Bitmap temp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        int index = 0;
        // Catch in pickImage
        if (requestCode > 10000) {
            if (resultCode == RESULT_OK) {
                Uri takenPhotoUri = FileUtil.getPhotoFileUri(photoFileName);
                // The photo is decoded from the file that the camera intent was told to write.
                Bitmap takenImage = BitmapFactory.decodeFile(takenPhotoUri.getPath());
                // Camera and gallery images are both reduced with the FIT logic to fit within 1024
                // by 1024 before they are shown.
                temp = ScalingUtil.createScaledBitmap(takenImage, 1024, 1024
                        , ScalingUtil.ScalingLogic.FIT);
                index = requestCode - 10000;
            } else {
                return;
            }
        } else {
            index = requestCode;
            if (data != null) {
                Uri photoUri = data.getData();
                try {
                    Bitmap takenImage = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    temp = ScalingUtil.createScaledBitmap(takenImage, 1024, 1024
                            , ScalingUtil.ScalingLogic.FIT);
                } catch (IOException e) {
                    return;
                }
            } else {
                return;
            }
        }
        // Records the slot as a new attachment with no id, which uploadFile uses to mark it for
        // upload, in place of the slot's old one. The count follows the list.
        thread.getThreadAttachments().remove(new ThreadAttachment(index));
        // Because the new entry has no id, uploadFile treats it as an image to upload, even if the
        // slot held a server image before.
        thread.getThreadAttachments().add(new ThreadAttachment(index));
        thread.setAttachmentsNumber(thread.getThreadAttachments().size());

        // The slot is found again by its tag string, for example 18004 - 10000 = 8004, which gives
        // "8004".
        ImageView imageView = (ImageView) gridLayout.findViewWithTag(String.valueOf(index));
        imageView.setImageBitmap(temp);
    }

    /*
        Upload thread data to server
     */
    @OnClick(R.id.btn_submit)
    public void submitClick() {
        // The dialog is shown first, so every early exit below must hide it again.
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.show();
        // Example: a submit accepted at time t sets lastClick = t. A click at t + 1500 ms is
        // rejected and leaves lastClick unchanged, while a click at t + 2100 ms goes through.
        if (System.currentTimeMillis() - lastClick <= 2000) {
            Toast.makeText(this, "您点击过快，请稍后再提交！", Toast.LENGTH_SHORT).show();
            progressDialog.hide();
            return;
        }
        // lastClick is updated before validation runs, so a retry within 2 s after a validation
        // message is also throttled.
        lastClick = System.currentTimeMillis();
        String content = etContent.getText().toString();
        if (content.isEmpty()) {
            new AlertDialog.Builder(this).setMessage("请输入您所需要咨询的内容！").setPositiveButton(R.string.ok, null).create().show();
            progressDialog.hide();
        } else if (thread.getAttachmentsNumber() == 0) {
            new AlertDialog.Builder(this).setMessage("请上传图片！").setPositiveButton(R.string.ok, null).create().show();
            progressDialog.hide();
        } else {
            // Upload first then post.
            uploadFile();
        }
    }


    // Upload new images with MultipartRequest to get the uploaded file names and paths.
    private void uploadFile() {
        // An attachment with a null id came from onActivityResult and has not been uploaded yet.
        // One such entry is enough to need the upload step.
        boolean hasNewImage = false;
        for (ThreadAttachment attachment : thread.getThreadAttachments()) {
            if (attachment.getId() == null) {
                hasNewImage = true;
                break;
            }
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates go back in the pattern they were read with.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final Gson gson = gsonBuilder.create();

        if (hasNewImage) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // The parts are written in list order. The response handler relies on the server
                // returning file info in that same order.
                for (ThreadAttachment attachment : thread.getThreadAttachments()) {
                    if (attachment.getId() == null) {
                        ImageView imageView = (ImageView) gridLayout.findViewWithTag(String.valueOf(attachment.getTag()));
                        // The cast holds because onActivityResult filled the slot with
                        // setImageBitmap, which gives a BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        byte[] fileData = FileUtil.getFileDataFromBitmap(bitmap);
                        FileUtil.buildPart(dos, fileData, photoFileName);
                    }
                }
                // The closing delimiter, made of the boundary with "--" before and after, ends the
                // multipart body as the multipart format requires.
                dos.writeBytes("--" + FileUtil.boundary + "--" + "\r\n");
                multipartBody = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.hide();
            }

            String url = Common.getBaseUrl() + "/api/upload";
            // No form fields are sent; the body carries only the image parts.
            Map<String, String> params = new HashMap<>();

            MultipartRequest multipartRequest = new MultipartRequest(url, params, FileUtil.mimeType, multipartBody,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            try {
                                // The reply body is decoded with the platform's default charset
                                // and parsed as a list of FileInfo.
                                String json = new String(response.data);
                                Type listType = new TypeToken<ArrayList<FileInfo>>() {
                                }.getType();
                                fileList = gson.fromJson(json, listType);
                                // Copy the uploaded FileInfo into the new ThreadAttachments
                                int i = 0;
                                // The i-th id-less attachment gets the i-th returned file. If the
                                // list is shorter, get throws, and the catch below hides the
                                // dialog.
                                for (ThreadAttachment attachment : thread.getThreadAttachments()) {
                                    if (attachment.getId() == null) {
                                        attachment.setFileName(fileList.get(i).getFileName());
                                        attachment.setFilePath(fileList.get(i).getFilePath());
                                        attachment.setFileSize(fileList.get(i).getFileSize());
                                        attachment.setFileType(fileList.get(i).getFileType());
                                        i++;
                                    }
                                }

                                // Reset data for thread
                                String content = etContent.getText().toString();
                                // The text is read again at this point, so edits made during the
                                // upload are included.
                                thread.setContent(content);
                                // The whole thread, including the attachments just filled in, is
                                // serialized with the same date pattern used to read it.
                                String threadJson = gson.toJson(thread);
                                putThread(threadJson);

                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.hide();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.hide();
                            Toast.makeText(getBaseContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
                        }
                    });
            AppController.getInstance().addToRequestQueue(multipartRequest, "upload_thread_image_request");
        } else { // Update without uploading new images.
            // With no new images, the existing attachments are sent back unchanged.
            String threadJson = gson.toJson(thread);
            putThread(threadJson);
        }
    }

    /**
     * The JSON string is parsed back into a JSONObject because the request takes a JSONObject
     * body. If parsing fails, a toast is shown and nothing is sent.
     */
    private void putThread(String json) {
        String tag_json_obj = "json_post_thread_req";

        String url = Common.getBaseUrl() + "/api/Thread/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Toast.makeText(this, R.string.server_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.PUT, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden before the result dialog appears, and the next step
                        // waits for the user to press OK.
                        progressDialog.hide();
                        new AlertDialog.Builder(ThreadEditActivity.this)
                                .setMessage(R.string.thread_post_success)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // User clicked OK button
                                        EventBus.getDefault().post(new ThreadEvent());
                                        onBackPressed();
                                        Intent intent = new Intent(ThreadEditActivity.this, MainActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP brings an existing
                                        // MainActivity to the front, closing the activities above
                                        // it, and gives it the intent instead of creating a new
                                        // instance.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).create().show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /*
    Account for all cardView onClick event.
     */
    @OnClick({R.id.iv_image1, R.id.iv_image2, R.id.iv_image3, R.id.iv_image4, R.id.iv_image5, R.id.iv_image6})
    public void cardViewClick(View view) {
        // Hides the keyboard so it does not cover the dialog. The clicked view's tag string, such
        // as "8005", names the slot that pickImage works on.
        DeviceUtil.hideKeyboard(this);
        String tag = view.getTag().toString();
        pickImage(tag);
    }

}
