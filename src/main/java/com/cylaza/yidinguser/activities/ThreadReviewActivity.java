/*
 * Shows one answered thread and lets the user score the reply before posting that review to the
 * server. The screen covers the asker, their images, the expert who replied and the reply details.
 * onCreate binds the views, reads the thread and its id from the launching intent, and fills every
 * view through initView. The tag selection lives in checkedItems: tagClick's dialog edits it in
 * place, and submitClick's request reads it when building its form fields. A successful post
 * broadcasts ReviewThreadEvent on the default EventBus and closes the screen, while a failure is
 * reported and leaves the screen open for another try.
 */
package com.cylaza.yidinguser.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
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
import com.cylaza.yidinguser.events.ReviewThreadEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.StringRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.utils.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class ThreadReviewActivity extends AppCompatActivity {

    @Bind(R.id.tool_bar) Toolbar toolBar;
    @Bind(R.id.iv_avatar) SimpleDraweeView ivAvatar;
    @Bind(R.id.tv_number) TextView tvNumber;
    @Bind(R.id.tv_username) TextView tvUsername;
    @Bind(R.id.tv_postdate) TextView tvPostdate;
    @Bind(R.id.tv_content) TextView tvContent;
    @Bind(R.id.layout_images) LinearLayout layoutImages;
    @Bind(R.id.tv_replyDate) TextView tvReplyDate;
    @Bind(R.id.tv_replyName) TextView tvReplyName;
    @Bind(R.id.tv_replyAge) TextView tvReplyAge;
    @Bind(R.id.tv_replyValue) TextView tvReplyValue;
    @Bind(R.id.tv_replyResult) TextView tvReplyResult;
    @Bind(R.id.rb_value1) RatingBar rbValue1;
    @Bind(R.id.rb_value2) RatingBar rbValue2;
    @Bind(R.id.rb_value3) RatingBar rbValue3;
    @Bind(R.id.fl_tags) FlowLayout flTags;
    @Bind(R.id.btn_submit) Button btnSubmit;
    @Bind(R.id.iv_expert_avatar) SimpleDraweeView ivExpertAvatar;
    @Bind(R.id.tv_expert_name) TextView tvExpertName;
    @Bind(R.id.tv_value1) TextView tvValue1;
    @Bind(R.id.tv_value2) TextView tvValue2;
    @Bind(R.id.tv_value3) TextView tvValue3;
    @Bind(R.id.btn_tag) Button btnTag;

    /**
     * Parcelable taken from the intent's "thread" extra. initView dereferences it at once, so the
     * screen cannot start without that extra.
     */
    private com.cylaza.yidinguser.model.Thread thread;
    /**
     * Sent as threadId. It comes from its own "id" extra rather than from thread.
     */
    private String id;
    private ProgressDialog progressDialog;
    /**
     * One flag per entry of R.array.review_tags, in the same order. The tag dialog toggles these
     * flags, and getParams joins the names of the checked ones.
     */
    private boolean checkedItems[];
    /**
     * Length of review_tags, which bounds the tag loop in getParams.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_review);
        // Binding must come before setSupportActionBar(toolBar) and initView, since both read the
        // bound fields.
        ButterKnife.bind(this);

        // Plays the entry animation; onBackPressed plays the reverse pair on exit.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);
        // Lets a swipe from the left edge close the screen once it is fast enough or passes a
        // quarter of the width.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        thread = intent.getParcelableExtra("thread");

        // The back key can cancel the dialog but a touch outside cannot, so a stray tap does not
        // hide the submit progress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        initView();

        // checkedItems is created after initView, which never touches it. It only has to exist
        // before tagClick or submitClick, and those run on later user clicks.
        size = getResources().getStringArray(R.array.review_tags).length;
        checkedItems = new boolean[size];
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same dialog
            // dismissal and exit animation as the back key.
            case android.R.id.home:
                onBackPressed(); // activity close
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissing here keeps a showing progress dialog from outliving the finishing activity's
        // window.
        progressDialog.dismiss();
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        this.finish();
    }

    private void initView() {
        // Formats the post and reply dates as year.month.day hour:minute in the device's default
        // locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        //user
        if (thread.getUserAvatar() != null && !thread.getUserAvatar().isEmpty()) {
            String uri = Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar();
            Uri imageUri = Uri.parse(uri);
            ivAvatar.setImageURI(imageUri);

            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            // The circle setting takes over from the corner radius the params were created with,
            // so the avatar is drawn round.
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        }
        else {
            Uri imageUri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivAvatar.setImageURI(imageUri);
        }

        if(thread.getProcessedExpertAvatar() != null && !thread.getProcessedExpertAvatar().isEmpty()) {
            String uri = Common.getBase_expert_avatar_url() + "/" + thread.getProcessedExpertAvatar();
            Uri imageUri = Uri.parse(uri);
            ivExpertAvatar.setImageURI(imageUri);

            // apply some rounding
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivExpertAvatar.getHierarchy().setRoundingParams(roundingParams);
        }
        else {
            Uri imageUri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivExpertAvatar.setImageURI(imageUri);
        }
        tvExpertName.setText(thread.getProcessedExpertName());

        tvUsername.setText(thread.getUserName());
        tvContent.setText(thread.getContent());
        tvPostdate.setText(sdf.format(thread.getPostDate()));
        tvNumber.setText("编号：" + thread.getNumber());
        tvReplyDate.setText("回复时间：" + sdf.format(thread.getReplyDate()));
        tvReplyName.setText(thread.getReplyName());
        tvReplyAge.setText(thread.getReplyAge());
        tvReplyValue.setText(thread.getReplyValue());
        tvReplyResult.setText(thread.getReplyResult());

        // Comma-separated image names, one card per entry; "a.jpg,b.jpg" gives two cards, and the
        // empty name that "" splits into gives none.
        String[] images = thread.getImageList().split(",");

        for (final String url : images) {
            // Skips the empty names produced by an empty list or by doubled or leading commas; for
            // example, ",a,,b" yields only a and b.
            if (url.isEmpty()) continue;
            // getImageUrl is a format template into which the image name is substituted.
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), url));
            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            // Converts 300dp to pixels for this screen's density and uses it as the fixed card
            // height. Each card fills the width and has a 10dp gap below it.
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                    getResources().getDisplayMetrics());

            CardView cardView = new CardView(this);
            float radius = getResources().getDimension(R.dimen.corner_radius);
            cardView.setRadius(radius);
            cardView.setPreventCornerOverlap(false);
            LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            cvlp.setMargins(0, 0, 0, DeviceUtil.ConvertDpToPx(this, 10));
            cardView.setLayoutParams(cvlp);

            draweeView.setImageURI(uriSmall);
            // The preview screen receives the bare image name under "url", not the formatted
            // address built above.
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

            cardView.addView(draweeView);
            layoutImages.addView(cardView);
        }

        // Layer 2 of a RatingBar's standard progress drawable is its filled-star layer, after
        // background and secondary progress. Tinting it with the accent colour recolours only the
        // selected stars.
        LayerDrawable stars1 = (LayerDrawable) rbValue1.getProgressDrawable();
        stars1.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable stars2 = (LayerDrawable) rbValue2.getProgressDrawable();
        stars2.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        LayerDrawable stars3 = (LayerDrawable) rbValue3.getProgressDrawable();
        stars3.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The listener does nothing itself. Because checkedItems outlives each dialog, reopening shows
     * the earlier choices, and closing by OK or by back keeps whatever was toggled.
     */
    @OnClick(R.id.btn_tag)
    public void tagClick() {
        // the dialog writes the selection back into checkedItems
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMultiChoiceItems(R.array.review_tags, checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            }
                        })
                .setPositiveButton(R.string.ok, null)
                .create();
        alertDialog.show();
    }

    /**
     * Sends only when all three ratings are nonzero; any bar left at 0 shows a prompt instead and
     * nothing is posted. The progress dialog is shown before queueing, then dismissed on success
     * or hidden on error. After a failure, the same dialog object is shown again on the next
     * submit.
     */
    @OnClick(R.id.btn_submit)
    public void submitClick() {
        if(rbValue1.getRating() !=0 && rbValue2.getRating() !=0 && rbValue3.getRating() !=0) {
            // Tag under which this request is added to AppController's request queue.
            String tag_json_obj = "review_thread_req";
            String url = Common.getBaseUrl() + "/api/ReviewThread/";

            progressDialog.setMessage(getResources().getString(R.string.data_submitting));

            progressDialog.show();
            StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed, as the OK below finishes this screen.
                            progressDialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(ThreadReviewActivity.this)
                                    .setMessage(R.string.submit_success)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Subscribers learn that a review was posted only
                                            // after the user confirms, right before this screen
                                            // closes.
                                            EventBus.getDefault().post(new ReviewThreadEvent());
                                            finish();
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reporting the failure is left to VolleyErrorHelper. The ratings and tag
                    // choices stay as they were for another submit.
                    VolleyErrorHelper.handleError(error, getBaseContext());

                    progressDialog.hide();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    String tagStr = "";
                    String[] tags = getResources().getStringArray(R.array.review_tags);
                    //building the tag string
                    for (int i = 0; i < size; i++) {
                        if(checkedItems[i]) {
                            tagStr += tags[i] + ",";
                        }
                    }

                    params.put("expertId", thread.getProcessedExpertId());
                    params.put("threadId", id);
                    // Ratings are sent as float strings: a rating of 4 becomes "4.0" and 3.5 stays
                    // "3.5".
                    params.put("value1", String.valueOf(rbValue1.getRating()));
                    params.put("value2", String.valueOf(rbValue2.getRating()));
                    params.put("value3", String.valueOf(rbValue3.getRating()));
                    params.put("content", tagStr);

                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
        else {
            AlertDialog alertDialog1 = new AlertDialog.Builder(this)
                    .setMessage("请给鉴定师打分！")
                    .setPositiveButton(R.string.ok, null)
                    .create();
            alertDialog1.show();
        }
    }
}
