/*
 * Shows a list of experts in a RecyclerView. Each row inflates item_expert, fills in name, skills,
 * brief text and an avatar image, and opens ExpertDetailsActivity on tap. onBindViewHolder stores
 * the bound expert in the holder, and the holder's click handler reads it back, so a tap acts on
 * the expert last bound to that row.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.activities.ExpertDetailsActivity;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.model.Expert;

import java.util.List;

public class ExpertsAdapter extends RecyclerView.Adapter<ExpertsAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; each adapter keeps its own.
     */
    private List<Expert> experts;

    public ExpertsAdapter(List<Expert> experts) {
        this.experts = experts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_expert, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.expert = experts.get(position);
        holder.tvName.setText(holder.expert.getName());
        holder.tvSkills.setText(holder.expert.getSkillText());
        holder.tvBrief.setText(holder.expert.getBrief());

        // Only null selects the default. A non-null avatar, even an empty one, is joined to the
        // base URL with a slash; for example, name a.png gives base/a.png.
        if (holder.expert.getAvatar() != null) {
            Uri uri = Uri.parse(Common.getBase_expert_avatar_url() + "/" + holder.expert.getAvatar());
            holder.ivBackground.setImageURI(uri);
        } else {
            // fallback image resource when no avatar is set
            String path = "res:/" + R.drawable.avatar_default;
            // Fresco loads a local drawable through the res:/ scheme followed by the resource id.
            Uri uri = Uri.parse(path);
            holder.ivBackground.setImageURI(uri);
        }
    }

    @Override
    public int getItemCount() {
        return experts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private Expert expert;

        @Bind(R.id.iv_background)
        SimpleDraweeView ivBackground;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_skills)
        TextView tvSkills;
        @Bind(R.id.tv_brief)
        TextView tvBrief;

        /**
         * Provide a reference to the type of views you are using (custom ViewHolder)
         */
        public ViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;

            ButterKnife.bind(this, itemView);

            // The whole row is clickable, not only the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ExpertDetailsActivity.class);
            // Both the id and the whole expert are passed along; Expert must be Parcelable or
            // Serializable for this putExtra to compile.
            intent.putExtra("id", expert.getId());
            intent.putExtra("expert", expert);
            context.startActivity(intent);
        }
    }
}
