/*
 * Shows the details of one past thread together with the user's review of its reply. The thread
 * arrives whole as an intent extra, while the review is fetched by id over the network. onCreate
 * shows a progress dialog and starts loadReview, whose success handler stores the review,
 * dismisses the dialog and calls InitView. InitView therefore runs only after both thread and
 * review are set, and it is the only place the bound views get filled; after a failed request they
 * keep their layout content. onDestroy cancels any request under the shared tag and closes the
 * dialog.
 */
package com.cylaza.yidinguser.activities;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.cylaza.yidinguser.model.Review;
import com.cylaza.yidinguser.utils.DeviceUtil;

import java.text.SimpleDateFormat;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

public class ThreadHistoryDetailsActivity extends AppCompatActivity {

    @Bind(R.id.tool_bar)
    Toolbar toolBar;
    @Bind(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @Bind(R.id.iv_expert_avatar)
    SimpleDraweeView ivExpertAvatar;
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
    @Bind(R.id.tv_replyDate)
    TextView tvReplyDate;
    @Bind(R.id.tv_replyName)
    TextView tvReplyName;
    @Bind(R.id.tv_replyAge)
    TextView tvReplyAge;
    @Bind(R.id.tv_replyValue)
    TextView tvReplyValue;
    @Bind(R.id.tv_replyResult)
    TextView tvReplyResult;
    @Bind(R.id.tv_rateDate)
    TextView tvRateDate;
    @Bind(R.id.rb_value1)
    RatingBar rbValue1;
    @Bind(R.id.tv_value1)
    TextView tvValue1;
    @Bind(R.id.rb_value2)
    RatingBar rbValue2;
    @Bind(R.id.tv_value2)
    TextView tvValue2;
    @Bind(R.id.rb_value3)
    RatingBar rbValue3;
    @Bind(R.id.tv_value3)
    TextView tvValue3;
    @Bind(R.id.fl_tags)
    FlowLayout flTags;
    @Bind(R.id.tv_expert_name)
    TextView tvExpertName;

    /**
     * Review id read from the intent extra "id"; it forms the path of the GET request.
     */
    private String id;
    /**
     * Read from the parcelable extra "thread" and never fetched, so the caller must supply it for
     * InitView to work.
     */
    private com.cylaza.yidinguser.model.Thread thread;
    /**
     * Null until the review request succeeds; InitView reads it, so InitView must not run before
     * then.
     */
    private Review review;
    private ProgressDialog progressDialog;
    /**
     * Tag of the review request, so onDestroy can cancel it.
     */
    private final String tag_json_obj = "thread_review_req";

    /**
     * Order matters here: the layout must be set before ButterKnife.bind, and the toolbar must be
     * bound before setSupportActionBar uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_history_details);
        ButterKnife.bind(this);

        // Slides this screen in from the right while the previous one fades back; onBackPressed
        // plays the reverse pair.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);
        // Lets a swipe from the left edge close the screen once the drag passes a quarter of the
        // width or the fling is faster than 2400.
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

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back closes only the dialog; the request keeps running and still fills the screen if it
        // answers.
        progressDialog.setCancelable(true);
        progressDialog.show();
        loadReview(id);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A review still loading is dropped with its dialog, so no late reply reaches this screen.
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        // Also closes a dialog that is still showing because no answer arrived before the screen
        // was closed.
        progressDialog.dismiss();
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it closes the screen with the same
     * exit transition as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * super.onBackPressed finishes the activity; the transition set right after makes the screen
     * slide out to the right while the previous one fades forward.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        finish();
    }


    /**
     * Builds the request path from the base URL and the id; for example, id "42" gives
     * "/api/Review/42". Results arrive through the two listeners below.
     */
    private void loadReview(final String id) {
        String url = Common.getBaseUrl() + String.format("/api/Review/%s", id);
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Review dates in the JSON are parsed with this pattern, which has no
                        // time-zone part, so they are read in the device's default zone.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        review = gson.fromJson(response.toString(), Review.class);
                        progressDialog.dismiss();
                        // The dialog is closed before the views are filled; InitView needs both
                        // this review and the thread from the intent.
                        InitView();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the error is only reported and the dialog closed; InitView is
                        // not called, so the screen keeps its layout defaults.
                        VolleyErrorHelper.handleError(error, getBaseContext());
                        progressDialog.dismiss();

                    }
                }
        );

        // Queued under tag_json_obj so that onDestroy can cancel it by the same tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }


    /**
     * Fills every bound view from thread and review, then builds tag chips and image cards by
     * hand. It only appends to flTags and layoutImages, so each call adds a fresh set of chips and
     * cards.
     */
    private void InitView() {
        // One pattern serves the post, reply and review dates: year, month and day joined by dots,
        // then hour and minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Uri uri;
        // A non-empty avatar name is joined onto the user-avatar base URL and shown as a circle; a
        // null or empty name falls back to the bundled default image, which is left unrounded.
        if (thread.getUserAvatar() != null && !thread.getUserAvatar().isEmpty()) {
            uri = Uri.parse(Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar());
            ivAvatar.setImageURI(uri);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        } else {
            // A "res:/" URI followed by a drawable id makes the drawee load a bundled resource
            // instead of a network image.
            uri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivAvatar.setImageURI(uri);
        }


        // The same rule applies to the expert who processed the thread, using the expert-avatar
        // base URL.
        if (thread.getProcessedExpertAvatar() != null && !thread.getProcessedExpertAvatar().isEmpty()) {
            uri = Uri.parse(Common.getBase_expert_avatar_url() + "/" + thread.getProcessedExpertAvatar());
            ivExpertAvatar.setImageURI(uri);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivExpertAvatar.getHierarchy().setRoundingParams(roundingParams);
        } else {
            uri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivExpertAvatar.setImageURI(uri);
        }

        tvExpertName.setText(thread.getProcessedExpertName());
        tvUsername.setText(thread.getUserName());
        tvContent.setText(thread.getContent());
        tvPostdate.setText(sdf.format(thread.getPostDate()));
        // The number gets a fixed label in front; the reply and review dates below get their own
        // fixed labels too.
        tvNumber.setText("编号：" + thread.getNumber());

        tvReplyDate.setText("鉴定师回复 " + sdf.format(thread.getReplyDate()));
        tvReplyName.setText(thread.getReplyName());
        tvReplyAge.setText(thread.getReplyAge());
        tvReplyValue.setText(thread.getReplyValue());
        tvReplyResult.setText(thread.getReplyResult());

        // The review date and the three star values come from the fetched review, not from the
        // thread.
        tvRateDate.setText("用户评价 " + sdf.format(review.getReviewDate()));
        rbValue1.setRating(review.getValue1());
        rbValue2.setRating(review.getValue2());
        rbValue3.setRating(review.getValue3());

        // Tints layer 2 of each bar's progress drawable, the filled-star layer in the standard
        // rating-bar layer list, with the accent colour; the other layers keep their colours.
        LayerDrawable stars = (LayerDrawable) rbValue1.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        stars = (LayerDrawable) rbValue2.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        stars = (LayerDrawable) rbValue3.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        // Each score picks its text label by position: the value is cut to a whole number and
        // reduced by one, so a rating of 3 reads entry 2 and 4.5 reads entry 3. Scores must lie
        // between 1 and the length of the array.
        final String[] rateStringArray = getResources().getStringArray(R.array.rating_level);
        tvValue1.setText(rateStringArray[(int) review.getValue1() - 1]);
        tvValue2.setText(rateStringArray[(int) review.getValue2() - 1]);
        tvValue3.setText(rateStringArray[(int) review.getValue3() - 1]);

        // A comma-separated list of image names. An empty list still splits into one empty name,
        // which the loop below skips.
        final String[] images = thread.getImageList().split(",");
        // Tags come from the review content as a comma-separated list. Empty pieces are skipped,
        // so "a,,b" yields two chips, and a null content adds none.
        if (review.getContent() != null) {
            String[] tags = review.getContent().split(",");
            for (String tag : tags) {
                if(tag.length() != 0){
                    TextView tv = new TextView(this);
                    tv.setText(tag);
                    // Each chip wraps its text and gets 10 units of margin and padding; these
                    // values are raw pixels, not dp.
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(10, 10, 10, 10);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setLayoutParams(lp);
                    tv.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    tv.setTextColor(ContextCompat.getColor(this, R.color.hintColor));
                    flTags.addView(tv);
                }
            }
        }

        // Each non-empty image name is formatted into the image URL template and shown in a
        // full-width card, 300 dp tall, with a 10 dp gap below it.
        for (final String url : images) {
            if (url.isEmpty()) continue;
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), url));

            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            // Converts 300 dp to pixels by screen density; for example, at density 3 the card is
            // 900 px tall.
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.getResources().getDisplayMetrics());

            CardView cardView = new CardView(this);
            float cornerRadius = this.getResources().getDimension(R.dimen.corner_radius);
            cardView.setPreventCornerOverlap(false);
            cardView.setRadius(cornerRadius);
            LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, height);
            cvlp.setMargins(0, 0, 0, DeviceUtil.ConvertDpToPx(this, 10));
            cardView.setLayoutParams(cvlp);
            draweeView.setImageURI(uriSmall);
            // Tapping an image opens the preview screen with the bare image name, not the
            // formatted URL.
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
    }
}
