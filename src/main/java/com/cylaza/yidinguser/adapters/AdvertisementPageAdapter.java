/*
 * Supplies the pages of an advertisement carousel. Each page inflates item_image_pager, loads a
 * density-matched banner image through Fresco with a progress bar, and opens AritcleActivity when
 * tapped if the advertisement points there. The ViewPager calls instantiateItem to add a page to
 * its container and destroyItem to remove it. It matches pages to keys through isViewFromObject,
 * which works because the key returned is the inflated view itself. The advertisement list is
 * shared with the caller and read by position on each call.
 */
package com.cylaza.yidinguser.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.activities.AritcleActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.model.Advertisement;

import java.util.List;

public class AdvertisementPageAdapter extends PagerAdapter {
    /**
     * Shared with the caller, not copied; getCount and instantiateItem both read it, so its size
     * bounds the valid positions.
     */
    List<Advertisement> advertisements;
    Context mContext;

    LayoutInflater mLayoutInflater;

    public AdvertisementPageAdapter(Context mContext, List<Advertisement> advertisements) {

        this.advertisements = advertisements;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    };

    @Override
    public int getCount() {
        return advertisements.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the very view instantiateItem returned, so an identity comparison is enough;
        // the cast requires item_image_pager's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.item_image_pager, container, false);

        // fresco
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdvImage);
        // add progress drawable to the hierarchy
        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build();
        imageView.setHierarchy(hierarchy);

        final Advertisement advertisement = advertisements.get(position);

        // set display info
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int densityDpi = dm.densityDpi;

        String filename;

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                filename = advertisement.getImagePath() + "@2x.png";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                filename = advertisement.getImagePath() + "@1x.png";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                filename = advertisement.getImagePath() + "@3x.png";
                break;
            case DisplayMetrics.DENSITY_LOW:
                filename = advertisement.getImagePath() + "@1x.png";
                break;
            default:
                filename = advertisement.getImagePath() + "@3x.png";
                break;
        }


        // The suffixed name is appended straight to the ad base URL, so any separator between them
        // must come from the base URL or the image path.
        Uri uriSmall = Uri.parse(Common.getBase_ad_url() + filename);
        imageView.setImageURI(uriSmall);


        // The pager needs the page added to the container here; destroyItem later removes this
        // same view.
        container.addView(itemView);


        // handle on click
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetType = advertisement.getTargetType();
                String targetId = advertisement.getTargetId();
                String targetAddress = advertisement.getTargetAddress();
                // Only a controller target named ArticleVC leads anywhere, and any other type or
                // address makes the tap do nothing. Both strings must be non-null, since equals is
                // called on them.
                if (targetType.equals("controller") && targetAddress.equals("ArticleVC")) {
                    Intent intent = new Intent(mContext, AritcleActivity.class);
                    // The target id travels as the "id" extra for the article screen to read.
                    intent.putExtra("id", targetId);
                    mContext.startActivity(intent);
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
