package com.cylaza.yidinguser.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.activities.ThreadHistoryDetailsActivity;
import com.cylaza.yidinguser.helper.Common;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter listing threads; a click opens the thread history details
 */
public class Questions4Adapter extends RecyclerView.Adapter<Questions4Adapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy; changes to it need a notify call on this
     * adapter.
     */
    private List<com.cylaza.yidinguser.model.Thread> threads;

    /**
     * ViewHolder for this adapter
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned on every bind and read on click, so it matches the visible row.
         */
        private com.cylaza.yidinguser.model.Thread thread;
        private Context context;

        @Bind(R.id.tv_date)
        TextView tvDate;

        @Bind(R.id.tv_content)
        TextView tvContent;

        @Bind(R.id.iv_background)
        SimpleDraweeView ivBackground;

        /**
         * Comma-split image names of the bound thread; only index 0 is displayed.
         */
        public String[] images;

        /**
         * Constructor of ViewHolder of this adapter
         *
         * @param context, context in which viewholder is created
         * @param itemView,UI which contains the layout of viewholder
         */
        public ViewHolder(Context context, View itemView ) {
            super(itemView);

            this.context = context;
            // Must come before setHierarchy below, because ivBackground is null until this binds
            // it.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            // One hierarchy per holder, kept across rebinds, so every image load shows a progress
            // bar.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setProgressBarImage(new ProgressBarDrawable()).build();
            ivBackground.setHierarchy(hierarchy);
        }

        /**
         * Response code triggered when the thread is clicked
         * @param v, clicked item view
         */
        @Override
        public void onClick(View v) {
            // The context is the parent RecyclerView's, so starting the activity needs no new-task
            // flag while inside an activity.
            Intent intent = new Intent(context, ThreadHistoryDetailsActivity.class);
            intent.putExtra("id", thread.getId());
            // This putExtra overload compiles only if the model is Serializable or Parcelable.
            intent.putExtra("thread", thread);
            context.startActivity(intent);
        }
    }

    /**
     * Constructor of this adapter
     * @param threads, threads to show, cannot be null
     */
    public Questions4Adapter(List<com.cylaza.yidinguser.model.Thread> threads) {
        this.threads = threads;
    }

    /**
     * Create viewholder for this adapter
     * @param parent, UI which items are attached to
     * @param viewType,int, a new view to represent the item
     * @return viewholder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // item_thread also has tv_status, which this adapter never sets, so it keeps its inflated
        // content.
        View threadView = inflater.inflate(R.layout.item_thread, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, threadView);
        return viewHolder;
    }

    /**
     * Replace the threads of this adapter in the view
     * @param holder, cannot be null
     * @param position position of the viewholder to update
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Year.month.day and 24-hour time, in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        holder.thread = threads.get(position);
        holder.tvContent.setText(holder.thread.getContent());
        holder.tvDate.setText(sdf.format(holder.thread.getPostDate()));

        if (!holder.thread.getImageList().isEmpty()) {
            // For example, "a.jpg,b.jpg" gives images[0] = "a.jpg"; the rest are not shown.
            holder.images = holder.thread.getImageList().split(",");
            // getImageUrl() serves as a format pattern, and the first image name fills its
            // placeholder.
            final Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), holder.images[0]));
            holder.ivBackground.setImageURI(uriSmall);
        } else {
            // clear the image left over from a recycled view
            holder.ivBackground.setImageURI((Uri) null);
        }
    }

    /**
     * Get the number of threads belonging to this adapter
     * @return the number of threads belonging to it
     */
    @Override
    public int getItemCount() {
        // Must agree with the list size at the last notify call.
        return threads.size();
    }

}
