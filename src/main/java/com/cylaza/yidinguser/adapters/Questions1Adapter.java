/*
 * Lists threads in a RecyclerView. Each row shows the content, post date, status name and the
 * first listed image, and a tap opens ThreadDetailsActivity, marked editable when the thread's
 * status is 0. The holder builds its progress-bar image hierarchy once when created.
 * onBindViewHolder then only swaps texts and image URIs, storing the bound thread for the click
 * handler.
 */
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
import com.cylaza.yidinguser.model.Thread;

import java.text.SimpleDateFormat;
import java.util.List;

public class Questions1Adapter extends RecyclerView.Adapter<Questions1Adapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; each adapter keeps its own.
     */
    private List<Thread> threads;

    public Questions1Adapter(List<Thread> threads) {
        this.threads = threads;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_thread, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Formats the post date as year.month.day hours:minutes on a 24-hour clock in the default
        // locale and time zone; getPostDate must return a Date or a Number for format to accept
        // it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        holder.thread = threads.get(position);
        holder.tvContent.setText(holder.thread.getContent());
        holder.tvDate.setText(sdf.format(holder.thread.getPostDate()));
        holder.tvStatus.setText(holder.thread.getStatusName());

        // getImageList must be non-null. An empty string clears the image view; otherwise only
        // the first comma-separated name is loaded.
        if (!holder.thread.getImageList().isEmpty()) {
            // images keeps every name, for example two entries for a.jpg,b.jpg, while a.jpg alone
            // fills the format placeholder of the image URL.
            holder.images = holder.thread.getImageList().split(",");
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), holder.images[0]));
            holder.ivBackground.setImageURI(uriSmall);
        } else {
            // clear the image left over from a recycled view
            holder.ivBackground.setImageURI((Uri) null);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike the main feed, positions map straight onto the list with no header row.
        return threads.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private Context context;
        private Thread thread;
        public String[] images;

        @Bind(R.id.iv_background) SimpleDraweeView ivBackground;
        @Bind(R.id.tv_content) TextView tvContent;
        @Bind(R.id.tv_status) TextView tvStatus;
        @Bind(R.id.tv_date) TextView tvDate;
        /**
         * Provide a reference to the type of views you are using (custom ViewHolder)
         */
        public ViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            // fresco
            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(context.getResources())
                            .setProgressBarImage(new ProgressBarDrawable())
                            .build();
            // Set once per holder here rather than on each bind, so recycled rows keep the same
            // progress-bar hierarchy; ivBackground is only available because ButterKnife.bind ran
            // above.
            ivBackground.setHierarchy(hierarchy);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ThreadDetailsActivity.class);
            intent.putExtra("id", thread.getId());

            // only threads with status 0 can be edited
            if (thread.getStatus() == 0)
                intent.putExtra("canEdit", true);

            // When the status isn't 0, no canEdit extra is added and the receiving screen reads
            // its own default. The thread itself is passed too and must be Parcelable or
            // Serializable.
            intent.putExtra("thread", thread);
            context.startActivity(intent);
        }
    }
}
