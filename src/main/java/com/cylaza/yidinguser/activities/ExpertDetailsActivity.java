/*
 * Shows the profile of one expert, passed in through the Intent as a Parcelable. onCreate binds
 * the views, makes the toolbar the action bar with a back arrow, and adds slide animations and a
 * swipe-to-close gesture. initView then copies the expert's fields into the text views, the avatar
 * image and four circular progress views. The back arrow and the back key both go through
 * onBackPressed, which plays the matching exit animation.
 */
package com.cylaza.yidinguser.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.model.Expert;

public class ExpertDetailsActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_skills)
    TextView tvSkills;
    @Bind(R.id.tv_brief)
    TextView tvBrief;
    @Bind(R.id.cpv1)
    CircleProgressView cpv1;
    @Bind(R.id.cpv2)
    CircleProgressView cpv2;
    @Bind(R.id.cpv3)
    CircleProgressView cpv3;
    @Bind(R.id.cpv4)
    CircleProgressView cpv4;
    private Expert expert;
    private com.cylaza.yidinguser.model.Thread thread;
    private ProgressDialog progressDialog;
    @Bind(R.id.tv_experience)
    TextView tvExperience;
    @Bind(R.id.tv_vote)
    TextView tvVote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_details);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Sets the enter animation: this screen slides in from the right while the previous one
        // fades back.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        // A swipe from the left edge closes the screen once the fling passes the 2400 velocity
        // threshold or the drag passes a quarter of the screen, for example 270 px on a 1080 px
        // wide screen.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .build();
        Slidr.attach(this, config);
        // initView reads every field of expert, so the "expert" extra must be present before it
        // runs.
        expert = getIntent().getParcelableExtra("expert");

        initView();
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
        // The exit animation is set right after the back press so that it replaces the default
        // close transition.
        overridePendingTransition(R.transition.fade_forward, R.transition.slide_out_right);
        finish();
    }

    private void initView() {
        tvName.setText(expert.getName());
        tvSkills.setText(expert.getSkillText());
        tvBrief.setText("专长："+ expert.getBrief());
        if (expert.getAvatar() != null) {
            // A stored avatar name is joined to the avatar base URL with a slash. Without one, the
            // bundled default drawable is loaded through a res: URI built from its resource id.
            Uri uri = Uri.parse(Common.getBase_expert_avatar_url() + "/" + expert.getAvatar());
            ivAvatar.setImageURI(uri);
        } else {
            String uriStr = "res:/" + R.drawable.avatar_default;
            Uri uri = Uri.parse(uriStr);
            ivAvatar.setImageURI(uri);
        }

        // Each score is scaled by 100 for the progress view, so 0.85 shows as 85. The fourth
        // circle shows the reply rate.
        cpv1.setValue(expert.getValue1() * 100);
        cpv2.setValue(expert.getValue2() * 100);
        cpv3.setValue(expert.getValue3() * 100);
        cpv4.setValue(expert.getReplyRate() * 100);

        tvExperience.setText(expert.getExperience());

        // The vote count is turned into a string so that setText shows it as text, because an int
        // passed directly would be read as a string resource id.
        tvVote.setText(String.valueOf(expert.getVote()));
    }

}
