/*
 * Builds the main feed as one RecyclerView, where position 0 is an advertisement carousel and
 * every later position shows one thread. getItemViewType splits positions into the two row kinds,
 * and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder casts the
 * holder back by its view type and fills it. Thread rows read the thread list shifted by one, so
 * the item count is the thread count plus one. Tapping a thread row opens MainViewActivity with
 * that thread.
 */
package com.cylaza.yidinguser.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.LinePageIndicator;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.activities.MainViewActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.model.Advertisement;
import com.cylaza.yidinguser.model.Thread;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    private final static int ROW_AD = 0; // section
    private final static int ROW_THREAD = 1; // item

    /**
     * The caller's lists themselves, not copies; each adapter keeps its own.
     */
    private List<Thread> threads;
    private List<Advertisement> advertisements;

    public MainAdapter(List<Thread> threads, List<Advertisement> advertisements) {
        this.threads = threads;
        this.advertisements = advertisements;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;

        if (viewType == ROW_AD) {
            View view = inflater.inflate(R.layout.item_advertisement_pager, parent, false);
            holder = new AdViewHolder(context, view);

        } else {
            View v = inflater.inflate(R.layout.item_main, parent, false);
            holder = new ThreadViewHolder(context, v);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is an ad, so with no threads the list still shows the carousel on its
        // own.
        return (position == 0 ? ROW_AD : ROW_THREAD);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType()==ROW_AD) {
            AdViewHolder holder = (AdViewHolder) viewHolder;
            // A new page adapter is made on each bind over the same advertisement list, so the
            // pager reflects the list as it stands at bind time.
            AdvertisementPageAdapter advertisementPageAdapter = new AdvertisementPageAdapter(holder.context, this.advertisements);
            holder.viewPager.setAdapter(advertisementPageAdapter);
            // The row may be bound while detached, where setAdapter can't add the pages.
            holder.viewPager.requestLayout();
            // The indicator is attached after setAdapter, since LinePageIndicator rejects a pager
            // that has no adapter.
            holder.indicator.setViewPager(holder.viewPager);
        }
        if (viewHolder.getItemViewType()==ROW_THREAD) {
            ThreadViewHolder holder = (ThreadViewHolder) viewHolder;
            // Position 0 is the carousel, so position n shows threads.get(n - 1); for example,
            // position 3 shows the third thread.
            holder.thread = threads.get(position - 1);
            holder.tvContent.setText(holder.thread.getContent());

            // getImageList must be non-null. An empty string clears the image view.
            if (!holder.thread.getImageList().isEmpty()) {
                // For a list like a.jpg,b.jpg, only the first name, a.jpg, fills the format
                // placeholder of the image URL.
                holder.images = holder.thread.getImageList().split(",");
                Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), holder.images[0]));

                // fresco
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(holder.context.getResources())
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build();
                // A fresh hierarchy with a progress bar is set on each bind before the URI, so the
                // load shows its progress.
                holder.ivBackground.setHierarchy(hierarchy);
                holder.ivBackground.setImageURI(uriSmall);
            } else {
                // clear the image left over from a recycled view
                holder.ivBackground.setImageURI((Uri) null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return threads.size()+1;
    }

    /**
     * Common base type so the adapter can hand back either row holder; binding casts it to the
     * subclass for its view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Provide a reference to the type of views you are using (custom ViewHolder)
         */
        public ViewHolder(View v) {
            super(v);
        }


    }

    /**
     * Holds the carousel row's pager and indicator; context is the parent's, and it is handed to
     * each new page adapter.
     */
    public class AdViewHolder extends ViewHolder {

        private Context context;

        @Bind(R.id.viewPager) ViewPager viewPager;
        @Bind(R.id.indicator) LinePageIndicator indicator;

        public AdViewHolder(Context context, View view) {
            super(view);

            this.context = context;

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds one thread row: thread is set by onBindViewHolder and read by onClick, and images
     * keeps the last split image list.
     */
    public static class ThreadViewHolder extends ViewHolder implements View.OnClickListener {
        private Context context;
        private Thread thread;
        public String[] images;

        @Bind(R.id.iv_background) SimpleDraweeView ivBackground;
        @Bind(R.id.tv_content) TextView tvContent;

        /**
         * Provide a reference to the type of views you are using (custom ViewHolder)
         */
        public ThreadViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MainViewActivity.class);
            // Sends both the id and the thread itself; Thread must be Parcelable or Serializable
            // for this putExtra to compile.
            intent.putExtra("id", thread.getId());
            intent.putExtra("thread", thread);
            context.startActivity(intent);
        }
    }
}
