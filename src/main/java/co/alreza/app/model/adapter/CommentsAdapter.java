/*
 * Shows comments with the author's initials, avatar and name, plus a body with clickable web
 * links. Each row shows either a relative time or, for comments flagged dirty, a spinning loading
 * icon. Long-pressing a comment written by the current user reports its adapter position to the
 * listener, and tapping any row opens the author's profile.
 */
package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.viewmodel.CommentViewModel;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.profile.ProfileActivity;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter {

    private List<CommentViewModel>  comments;
    private Activity                activity;
    /**
     * Called without a null check, so it must be non-null.
     */
    private OnCommentLongClickListener longClickListener;

    public CommentsAdapter(Activity activity, List<CommentViewModel> comments, OnCommentLongClickListener longClickListener) {
        this.activity = activity;
        this.comments = comments;
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentsViewHolder viewHolder = (CommentsViewHolder) holder;
        final CommentViewModel comment = comments.get(position);
        // Tags the row with its bound position, while the listeners below use getAdapterPosition
        // instead.
        viewHolder.itemView.setTag(position);

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, including those on other users'
                // comments, so no click follows it.
                if(comment.isFromCurrentUser()){
                    longClickListener.onCommentLongClick(viewHolder.getAdapterPosition());
                }
                return true;
            }
        });

        // A dirty comment hides its time with INVISIBLE, which keeps its space, and shows the
        // loading icon spinning without end.
        if (comment.isDirty()) {
            viewHolder.timeText.setVisibility(View.INVISIBLE);
            viewHolder.loadingIcon.setVisibility(View.VISIBLE);
            // Posting defers the start of the animation until after the current binding pass.
            viewHolder.loadingIcon.post(new Runnable() {
                @Override
                public void run() {
                    Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate360);
                    rotate.setRepeatCount(Animation.INFINITE);
                    viewHolder.loadingIcon.startAnimation(rotate);
                }
            });


        } else {
            viewHolder.timeText.setVisibility(View.VISIBLE);
            // Clears any spin left over from a dirty comment previously bound to this recycled
            // holder.
            viewHolder.loadingIcon.clearAnimation();
            viewHolder.loadingIcon.setVisibility(View.GONE);
            viewHolder.timeText.setText(TripUtils.timeAgo(comment.getCreatedAt()));
        }

        String avatarKey = comment.getUserAvatarKey2();
        // The initials come from the same full name that is shown as the subtitle.
        viewHolder.nameText.setText(TripUtils.initials(comment.getFullName2()));
        viewHolder.avatarImage.loadAvatar(avatarKey);

        viewHolder.subtitleText.setText(comment.getFullName2());
        viewHolder.bodyText.setText(comment.getContent());
        viewHolder.bodyText.setLinkTextColor(Color.parseColor("#3f95c8"));
        // Linkify makes only web URLs in the body clickable, tinted with the link colour set
        // above.
        Linkify.addLinks(viewHolder.bodyText, Linkify.WEB_URLS);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile of the comment's user, with fade transitions.
                Intent requestIntent = new Intent(activity, ProfileActivity.class);
                requestIntent.putExtra("co.alreza.app.EXTRA_USER_ID", comment.getUser().getUserId());
                activity.startActivity(requestIntent);
                activity.overridePendingTransition(R.anim.dialog_fade_in, R.anim.dialog_fade_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Receives the adapter position of a long-pressed comment by the current user.
     */
    public interface OnCommentLongClickListener{
        void onCommentLongClick(int position);
    }

    private class CommentsViewHolder extends RecyclerView.ViewHolder {
        TextView        subtitleText;
        TextView        bodyText;
        AvatarImageView avatarImage;
        TextView        nameText;
        TextView        timeText;
        ImageView       loadingIcon;

        CommentsViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comments, parent, false));
            subtitleText = (TextView) itemView.findViewById(R.id.row_group_members_subtitle_text);
            bodyText = (TextView) itemView.findViewById(R.id.row_group_members_body_text);
            avatarImage = (AvatarImageView) itemView.findViewById(R.id.row_group_members_avatar_image);
            nameText = (TextView) itemView.findViewById(R.id.row_group_members_name_text);
            timeText = (TextView) itemView.findViewById(R.id.row_group_members_time_text);
            loadingIcon = (ImageView) itemView.findViewById(R.id.row_comments_loading_icon);
        }
    }
}
