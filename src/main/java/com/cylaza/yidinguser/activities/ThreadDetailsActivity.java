/*
 * Shows one thread passed in as a Parcelable extra and, when the caller allows it, lets the user
 * edit or delete it through the server. onCreate reads the extras, binds the views and fills them
 * once through initView. The options menu drives the rest: edit either opens ThreadEditActivity
 * directly or first posts an edit request, and delete posts a delete request. Both requests share
 * one progress dialog and post a ThreadEvent on success. The thread id from the intent is the only
 * key sent to the server.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.events.ThreadEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.JsonObjectRequestAuth;
import com.cylaza.yidinguser.helper.StringRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.Thread;
import com.cylaza.yidinguser.utils.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDetailsActivity extends AppCompatActivity {

    //for extra
    private String id;
    /**
     * Defaults to false when the extra is absent, and then no edit or delete menu is inflated.
     */
    private boolean canEdit;

    //for bind
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @Bind(R.id.tv_number)
    TextView tvNumber;
    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_postdate)
    TextView tvPostdate;
    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.layout_images)
    LinearLayout layoutImages;
    @Bind(R.id.tv_reason)
    TextView tvReason;
    @Bind(R.id.tv_replyDate)
    TextView tvReplyDate;
    @Bind(R.id.cv_service)
    CardView cvService;

    //for detail info
    private String jsonThread;
    /**
     * Comes from the intent and is never reloaded. editThread changes its status locally, and the
     * edit action later reads that status.
     */
    private Thread thread;
    /**
     * Created once in onCreate and reused by both requests. Each request resets the message before
     * showing it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_details);
        // Must run after setContentView and before anything touches the annotated fields; until
        // then toolbar and the other views are null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        // Attaches Slidr's slide gesture from the left edge, with a 2400 velocity threshold and a
        // 0.25 distance threshold.
        SlidrConfig config = new SlidrConfig.Builder().position(SlidrPosition.LEFT).velocityThreshold(2400).distanceThreshold(0.25f).build();
        Slidr.attach(this, config);

        Intent intent = getIntent();
        // The id only appears in the request URLs and the edit intent. The displayed data comes
        // entirely from the thread extra.
        id = intent.getStringExtra("id");
        canEdit = intent.getBooleanExtra("canEdit", false);
        thread = intent.getParcelableExtra("thread");

        //initialize progressdialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog can be cancelled with back but not by touching outside it.
        progressDialog.setCancelable(true);

        // Runs last because it needs both the bound views and the thread extra.
        initView(thread);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with an empty menu still shows nothing when editing is not allowed.
        if (canEdit)
            getMenuInflater().inflate(R.menu.menu_thread_details, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The exit transition is set after super. The dialog is dismissed before finishing so it
        // is not left attached to a finished activity.
        super.onBackPressed();
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                // With status -2 or -1 the editor opens directly. Any other status first asks for
                // confirmation and then runs editThread, which asks the server before opening the
                // editor.
                if (thread.getStatus() == -2 || thread.getStatus() == -1) {
                    Intent intent = new Intent(this, ThreadEditActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("确定要编辑吗？")
                            .setMessage("编辑后您需要重新提交！")
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            editThread();
                                        }
                                    })
                            .create().show();
                }
                break;
            case R.id.action_delete:
                // Delete always asks for confirmation, whatever the status.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要删除吗？")
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteThread();
                                    }
                                })
                        .create().show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Posts to /api/EditThread/{id} and reads IsError and Message from the JSON reply. If IsError
     * is true, Message is shown in a dialog. Otherwise the editor opens.
     */
    private void editThread() {
        String tag_json_obj = "edit_thread_req";
        String url = Common.getBaseUrl() + "/api/EditThread/" + id;
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        // Shown before the request is queued. Every path hides it again: the finally block in
        // onResponse and the error listener.
        progressDialog.show();
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.POST,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isError = response.getBoolean("IsError");
                    String message = response.getString("Message");
                    if (isError) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ThreadDetailsActivity.this);
                        builder.setMessage(message)
                                .setPositiveButton(R.string.ok, null)
                                .create().show();
                    } else {
                        // Notifies EventBus subscribers that threads changed. Setting the local
                        // status to -2 means a later tap on edit goes straight to the editor
                        // without another request.
                        EventBus.getDefault().post(new ThreadEvent());
                        thread.setStatus(-2);
                        Intent intent = new Intent(ThreadDetailsActivity.this, ThreadEditActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // A reply missing IsError or Message is dropped silently, but finally still
                    // hides the dialog.
                    return;
                } finally {
                    progressDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyErrorHelper reports the failure using the base context. The dialog is then
                // hidden so the user can act again.
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        });

        // The tag groups this request in the app-wide queue under a fixed name.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Fills every bound view from the thread. Views for the avatar, text fields, image cards and
     * service card are all set here.
     */
    private void initView(Thread thread) {

        // Formats both post and reply dates as year.month.day hour:minute, with a 24-hour clock.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // avatar
        if (thread.getUserAvatar() == null || thread.getUserAvatar().isEmpty()) {
            Uri uri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivAvatar.setImageURI(uri);
        } else {
            String avatarUrl = Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar();
            Uri uri = Uri.parse(avatarUrl);
            ivAvatar.setImageURI(uri);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        }
        tvUsername.setText(thread.getUserName());
        tvContent.setText(thread.getContent());
        tvPostdate.setText(sdf.format(thread.getPostDate()));
        // Prefixes the thread number with a fixed label.
        tvNumber.setText("编号：" + thread.getNumber());
        // One card per comma-separated file name. An empty string still splits into one element,
        // an empty name that gets no card; trailing commas add none.
        String images[] = thread.getImageList().split(",");
        // For each non-empty name, the name is formatted into the image URL template and shown in
        // a card 300dp tall with a 10dp bottom margin. For example, on a display with density 2.0
        // the height becomes 600 px.
        for (final String url : images) {
            if (url.isEmpty()) continue;
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), url));
            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            float radius = getResources().getDimension(R.dimen.corner_radius);
            CardView cardView = new CardView(this);
            cardView.setRadius(radius);
            cardView.setPreventCornerOverlap(false);
            LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            cvlp.setMargins(0, 0, 0, DeviceUtil.ConvertDpToPx(this, 10));
            cardView.setLayoutParams(cvlp);
            draweeView.setImageURI(uriSmall);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            ImagePreviewActivity.class);
                    // Passes the bare file name, not the formatted URL, to the preview screen.
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
            cardView.addView(draweeView);
            // Cards are appended in the same order as the names in the list.
            layoutImages.addView(cardView);
        }
        // Only status -1 shows the service card, with the modification date and reason. Every
        // other status hides it entirely.
        if (thread.getStatus() == -1) {
            cvService.setVisibility(View.VISIBLE);
            tvReplyDate.setText("客服回复：" + sdf.format(thread.getModifiedOn()));
            tvReason.setText(thread.getReason());
        } else {
            cvService.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to /api/DeleteThread/{id} and ignores the body of any successful reply. Success posts
     * a ThreadEvent and leaves the screen through onBackPressed, which also dismisses the dialog
     * and finishes.
     */
    private void deleteThread() {
        String tag_json_obj = "delete_thread_req";
        String url = Common.getBaseUrl() + "/api/DeleteThread/" + id;
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.show();
        StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.hide();
                EventBus.getDefault().post(new ThreadEvent());
                onBackPressed();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the screen stays open, so the user can try again.
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
