/*
 * Supplies a ViewPager with one page per entry of images, so the array must be non-null and its
 * length is the page count. instantiateItem inflates item_image_pager, points its SimpleDraweeView
 * at the entry's URL, wires a click that opens the preview screen and adds the page to the
 * container. The returned root is the key object the pager later hands to isViewFromObject and
 * destroyItem, which both cast it to LinearLayout, so the layout's root must be a LinearLayout.
 */
package com.cylaza.yidinguser.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.activities.ImagePreviewActivity;
import com.cylaza.yidinguser.helper.Common;

/**
 * Pager adapter that shows one thread image per page. Tapping a page opens the image in
 * ImagePreviewActivity, which gets the bare file name under "url".
 */
public class ImagePageAdapter extends PagerAdapter {
    String[] images;
    Context mContext;

    LayoutInflater mLayoutInflater;

    public ImagePageAdapter(Context mContext, String[] images) {
        this.images = images;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated item_image_pager roots, which are LinearLayouts.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the view is not added twice: it is added to the container
        // explicitly below, after its image and click have been set up.
        View itemView = mLayoutInflater.inflate(R.layout.item_image_pager, container, false);

        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdvImage);
        // a progress bar shows until the image has loaded
        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(mContext.getResources())
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build();
        imageView.setHierarchy(hierarchy);

        // Final so the click listener can capture it; the listener passes this bare file name, not
        // the built URL.
        final String image = images[position];
        // The entry fills the pattern's single %s; with entry a.jpg the URI is the base URL
        // followed by /Uploads/a.jpg.
        imageView.setImageURI(Uri.parse(String.format(Common.getImageUrl(), image)));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("url", image);
                mContext.startActivity(intent);
            }
        });

        // The pager expects instantiateItem to add the page itself; destroyItem later removes this
        // same view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
