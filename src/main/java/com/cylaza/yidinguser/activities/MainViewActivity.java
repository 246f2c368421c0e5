/*
 * Shows one question thread passed in through the launching Intent: its images in a pager with a
 * line indicator, the asker's avatar, name and text, the answering expert's avatar and name, and
 * four reply fields. onCreate binds the views, installs a left-edge swipe-to-close, reads the
 * thread and fills the pager, then calls initView to fill the rest. A single SlidrInterface is
 * locked while the image pager is touched and unlocked when the scroll view is touched, so
 * horizontal paging and swipe-to-close don't fight. The back key and the toolbar up arrow both
 * leave with the same exit animation.
 */
package com.cylaza.yidinguser.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;
import com.viewpagerindicator.LinePageIndicator;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.adapters.ImagePageAdapter;
import com.cylaza.yidinguser.helper.Common;

/**
 * 活动，基于Thread的详见内容
 */

public class MainViewActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.indicator)
    LinePageIndicator indicator;
    @Bind(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Built in onCreate from the thread's comma-separated image list, with one page per entry.
     */
    ImagePageAdapter imagePageAdapter;

    /**
     * Read from the Intent extra "thread" in onCreate; the pager setup and initView both assume it
     * is non-null.
     */
    com.cylaza.yidinguser.model.Thread thread;

    @Bind(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_postdate)
    TextView tvPostdate;
    @Bind(R.id.tv_content)
    TextView tvContent;

    @Bind(R.id.iv_expert_avatar)
    SimpleDraweeView ivExpertAvatar;
    @Bind(R.id.tv_expert_name)
    TextView tvExpertName;

    @Bind(R.id.tv_replyName)
    TextView tvReplyName;
    @Bind(R.id.tv_replyAge)
    TextView tvReplyAge;
    @Bind(R.id.tv_replyValue)
    TextView tvReplyValue;
    @Bind(R.id.tv_replyResult)
    TextView tvReplyResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view);
        // Must come after setContentView, because binding looks the ids up in that layout, and
        // before any bound field is used, starting with toolbar on the next line.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();

        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT) // The position attribute defines which edge (or corner) of the screen on which touching will cause the Slidr view to activate.
                .velocityThreshold(2400f) // The velocityThreshold attribute represents the velocity that is required for you to trigger a slide completion.
                .distanceThreshold(.25f) // The distanceThreshold attribute is equivalent to the velocity but is based on the percentage distance of the swipe.
                .build();

        // Both touch listeners below share the returned interface to switch the swipe-back off and
        // on.
        final SlidrInterface slidrInterface = Slidr.attach(this, config);

        // Touching the image pager locks the swipe-back so paging images doesn't close the activity.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                slidrInterface.lock();
                // Returning false leaves the event unconsumed, so the pager still pages normally
                // after the lock.
                return false;
			}
		});

        // Touching the scroll view enables the swipe-back again.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
                slidrInterface.unlock();
				return false;
			}
		});

        // Plays the slide-in entry animation; onBackPressed plays the reverse pair.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // No null check follows, so starting the activity without a "thread" extra fails on the
        // next line.
        thread = getIntent().getParcelableExtra("thread");

        // For example, "a.jpg,b.jpg" gives two pages, while an empty list still gives one empty
        // entry, because split returns a one-element array for an empty string; trailing commas
        // add no entries.
        String[] images = thread.getImageList().split(",");

        imagePageAdapter = new ImagePageAdapter(this,images);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(imagePageAdapter);
        // setViewPager needs the pager to have its adapter already, so this must follow
        // setAdapter.
        indicator.setViewPager(viewPager);

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Sends the toolbar up arrow through onBackPressed so it uses the same exit
                // animation as the back key.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition reverses the entry pair set in onCreate.
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        finish();
    }

    private void initView() {

        Uri uri;
        // Only a non-null, non-empty avatar name builds a remote URL; for example, u1.png becomes
        // the user avatar base URL plus "/u1.png". Otherwise the bundled default is shown.
        if (thread.getUserAvatar() != null && !thread.getUserAvatar().isEmpty()) {
            uri = Uri.parse(Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar());
            ivAvatar.setImageURI(uri);

            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            // Round-as-circle takes over from the 5f corner radius, so the avatar is drawn as a
            // circle; the default-avatar branch sets no rounding here.
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        } else {
            // Fresco's res:/ scheme followed by the resource id loads the drawable from the app's
            // own resources.
            uri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivAvatar.setImageURI(uri);
        }

        tvUsername.setText(thread.getUserName());

        // A fixed label is shown here, not a date taken from the thread.
        tvPostdate.setText("提问");

        tvContent.setText(thread.getContent());

        // Same rule as the user avatar, but built against the expert avatar base URL.
        if (thread.getProcessedExpertAvatar() != null && !thread.getProcessedExpertAvatar().isEmpty()) {
            uri = Uri.parse(Common.getBase_expert_avatar_url()+"/"+thread.getProcessedExpertAvatar());
            ivExpertAvatar.setImageURI(uri);

            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivExpertAvatar.getHierarchy().setRoundingParams(roundingParams);
        } else {
            uri = Uri.parse("res:/" + R.drawable.avatar_default);
            ivExpertAvatar.setImageURI(uri);
        }

        tvExpertName.setText(thread.getProcessedExpertName());

        // The four reply values are shown as the thread holds them, with no empty check or
        // fallback text.
        tvReplyName.setText(thread.getReplyName());
        tvReplyAge.setText(thread.getReplyAge());
        tvReplyValue.setText(thread.getReplyValue());
        tvReplyResult.setText(thread.getReplyResult());
    }
}
