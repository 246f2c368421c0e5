/*
 * Builds the zoomable image view in code rather than in the layout, adds it to the frame bound as
 * flImage, then loads the picture from the image base URL joined to the "url" extra. Opening and
 * closing each play a slide and fade pair of transitions, and the toolbar's home button takes the
 * same path as back.
 */
package com.cylaza.yidinguser.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.controls.facebook.zoomable.DefaultZoomableController;
import com.cylaza.yidinguser.controls.facebook.zoomable.ZoomableController;
import com.cylaza.yidinguser.controls.facebook.zoomable.ZoomableDraweeView;
import com.cylaza.yidinguser.helper.Common;

/**
 * Shows one uploaded image, named by the "url" extra, full screen with pinch-zoom and drag. It
 * has no swipe-back: a horizontal drag moves the zoomed image instead.
 */
public class ImagePreviewActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.fl_image)
    FrameLayout flImage;

    ZoomableController zoomableController;
    ZoomableDraweeView draweeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout; toolbar and flImage stay null until this runs.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Called right after creation, so this pair replaces the default opening animation;
        // onBackPressed sets the reverse pair.
        overridePendingTransition(R.transition.slide_in_right, R.transition.fade_back);

        String url = getIntent().getStringExtra("url");
        zoomableController = new DefaultZoomableController();
        // The controller is handed in at construction, so the view's pinch and drag handling goes
        // through this DefaultZoomableController.
        draweeView = new ZoomableDraweeView(this, zoomableController);
        flImage.addView(draweeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The parts are joined with a slash, e.g. base image URL "B" and extra "x.jpg" give
        // "B/x.jpg".
        draweeView.setImageURI(Uri.parse(Common.getBase_image_url() + "/" + url));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing the activity, so this pair overrides
        // the closing animation.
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
}
