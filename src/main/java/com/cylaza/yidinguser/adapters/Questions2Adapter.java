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
import com.cylaza.yidinguser.activities.ThreadDetailsActivity;
import com.cylaza.yidinguser.helper.Common;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter listing threads with their status; a click opens the thread details read-only
 */
public class Questions2Adapter extends RecyclerView.Adapter<Questions2Adapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy; rows are read from it by position, so any change
     * to the list must be followed by a notify call on this adapter.
     */
    private List<com.cylaza.yidinguser.model.Thread> threads;

    /**
     * ViewHolder for this adapter
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set in onBindViewHolder and read in onClick; a recycled holder is rebound before it is
         * shown again, so this always matches the visible row.
         */
        private com.cylaza.yidinguser.model.Thread thread;
        private Context context;

        @Bind(R.id.tv_date)
        TextView tvDate;

        @Bind(R.id.tv_status)
        TextView tvStatus;

        @Bind(R.id.tv_content)
        TextView tvContent;

        @Bind(R.id.iv_background)
        SimpleDraweeView ivBackground;

        /**
         * Comma-split image names of the bound thread; only index 0 is displayed.
         */
        public String[] images;

        /**
         * Constructor of viewholder for this adapter, binding activity and UI
         *
         * @param context context in which viewholder is created, must be activity  cannot be null
         * @param itemView UI which contains the layout of viewholder, cannot be null
         */
        public ViewHolder(Context context, View itemView ) {
            super(itemView);

            this.context = context;
            // Must run before the hierarchy is set below, because ivBackground stays null until
            // the binding fills it.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            // Built once per holder and kept across rebinds, so every image load in this view
            // shows a progress bar.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setProgressBarImage(new ProgressBarDrawable()).build();
            ivBackground.setHierarchy(hierarchy);
        }

        /**
         * Response code triggered when the thread is clicked
         *
         * @param v, clicked item view
         */
        @Override
        public void onClick(View v) {
            // The context is the parent RecyclerView's, so no new-task flag is needed while that
            // view sits in an activity.
            Intent intent = new Intent(context, ThreadDetailsActivity.class);
            intent.putExtra("id", thread.getId());
            // false opens the details read-only; QuestionsEditAdapter sends true to the same
            // activity.
            intent.putExtra("canEdit", false);
            // This putExtra overload compiles only if the model is Serializable or Parcelable.
            intent.putExtra("thread", thread);
            context.startActivity(intent);
        }
    }

    /**
     * Constructor of this adapter, is to populate the threads
     *
     * @param threads, threads to show, cannot be null
     */
    public Questions2Adapter(List<com.cylaza.yidinguser.model.Thread> threads) {
        this.threads = threads;
    }

    /**
    Create viewholder for this adapter
     @param parent UI which items will be attached to
     @param viewType int, a new view to represent the item
     @return The viewholder of this adapter with item layout
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing parent lets the layout params resolve, and false leaves attaching to
        // RecyclerView.
        View threadView = inflater.inflate(R.layout.item_thread, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, threadView);
        return viewHolder;
    }


    /**
     * Replace the threads of this adapter in the view
     * @param holder to update the view, cannot be null
     * @param position position of the viewholder to update
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Four-digit year, dot-separated month and day, then 24-hour time; uses the device's
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        holder.thread = threads.get(position);
        holder.tvContent.setText(holder.thread.getContent());
        holder.tvDate.setText(sdf.format(holder.thread.getPostDate()));
        holder.tvStatus.setText(holder.thread.getStatusName());

        if (!holder.thread.getImageList().isEmpty()){
            // For example, "a.jpg,b.jpg" gives images[0] = "a.jpg"; later names are ignored here.
            holder.images = holder.thread.getImageList().split(",");
            // getImageUrl() is used as a format pattern, and the first image name fills its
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
     * @return the number of threads
     */
    @Override
    public int getItemCount() {
        // Reflects the list's current size, so it must agree with the last notify call.
        return threads.size();
    }
}
