/*
 * Lists teammates during a group ride and lets the user pick one. Each row shows the avatar,
 * initials, rank, speed and distance, plus the name split across lines. Tapping a row returns that
 * teammate's id as the activity result and closes the hosting activity. Binding sets visibility in
 * layers: first the current user's row hides its distance, then an offline or paused teammate gets
 * a status icon, and last a teammate who has finished is marked with the finished marker,
 * overriding the earlier choices. setTeammates replaces the list and redraws every row.
 */
package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.message.TeammateInfo;
import co.alreza.app.ui.custom.imageView.AvatarImageView;

import java.util.List;

public class PinTeammatesAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference and must not be null, since getItemCount reads its size directly.
     */
    private List<TeammateInfo> teammates;
    private Activity activity;

    public PinTeammatesAdapter(List<TeammateInfo> teammates, Activity activity) {
        this.teammates = teammates;
        this.activity = activity;
    }

    public void setTeammates(List<TeammateInfo> teammates) {
        this.teammates = teammates;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeammatesListViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeammatesListViewHolder teammatesListViewHolder = (TeammatesListViewHolder) holder;
        final TeammateInfo teammate = teammates.get(position);
        String publicAvatarKey = teammate.getAvatarKey();
        teammatesListViewHolder.avatarView.loadAvatar(publicAvatarKey);
        // The rank is shown as a bare number here, without a leading "#".
        teammatesListViewHolder.rankText.setText(String.valueOf(teammate.getRanking()));
        String fullName = teammate.getFullName();
        teammatesListViewHolder.nameText.setText(TripUtils.initials(fullName));
        // Initials go into the avatar's overlay text, and the full name broken at its spaces goes
        // into the name label.
        teammatesListViewHolder.shortNameText.setText(TripUtils.breakLineAtSpace(fullName));

        // Numbers and unit labels go into separate views, and the units come from the labels in
        // Utils.
        teammatesListViewHolder.speedText.setText(Utils.formatNonNegativeValue(teammate.getSpeed()));
        teammatesListViewHolder.speedUnitText.setText(Utils.getSpeedUnitLabel());
        teammatesListViewHolder.distanceText.setText(Utils.formatDistanceTwoDecimals(teammate.getDistanceAway()));
        teammatesListViewHolder.distanceUnitText.setText(Utils.getDistanceUnitShort());

        // Hide distance for the current user
        if (teammate.getUserId().equals(User.currentUser().userId)) {
            teammatesListViewHolder.distanceText.setVisibility(View.INVISIBLE);
            teammatesListViewHolder.distanceUnitText.setVisibility(View.INVISIBLE);
            teammatesListViewHolder.extraView.setVisibility(View.VISIBLE);
            teammatesListViewHolder.finishedMarker.setVisibility(View.GONE);
        } else {
            teammatesListViewHolder.distanceText.setVisibility(View.VISIBLE);
            teammatesListViewHolder.distanceUnitText.setVisibility(View.VISIBLE);
            teammatesListViewHolder.rankText.setVisibility(View.VISIBLE);
            teammatesListViewHolder.shortNameText.setVisibility(View.VISIBLE);
            teammatesListViewHolder.extraView.setVisibility(View.VISIBLE);
            teammatesListViewHolder.finishedMarker.setVisibility(View.GONE);
        }

        // Offline takes priority over paused, so at most one status icon is shown.
        if (teammate.isOffline()) {
            teammatesListViewHolder.statusIcon.setImageResource(R.drawable.ic_leave_state);
            teammatesListViewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else if (teammate.isPaused()) {
            teammatesListViewHolder.statusIcon.setImageResource(R.drawable.ic_pause_state);
            teammatesListViewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            teammatesListViewHolder.statusIcon.setVisibility(View.GONE);
        }

        // Finished means distance on the path above zero and exactly zero left to the finish zone.
        // This check runs last, so it overrides the status icon and extra-info view set above:
        // such a row shows the finished marker and no status icon.
        if ((teammate.getDistanceOnPath() > 0) && (teammate.getDistanceToFinishZone() == 0)) {
            teammatesListViewHolder.rankText.setVisibility(View.VISIBLE);
            teammatesListViewHolder.shortNameText.setVisibility(View.VISIBLE);
            teammatesListViewHolder.extraView.setVisibility(View.GONE);
            teammatesListViewHolder.finishedMarker.setVisibility(View.VISIBLE);
            teammatesListViewHolder.statusIcon.setVisibility(View.GONE);
        }

        // Sends the teammate id back under EXTRA_TARGET_TEAMMATE with RESULT_OK, then finishes, so
        // the activity that started this one gets it in its result callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("co.alreza.app.EXTRA_TARGET_TEAMMATE", teammate.getUserId());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return teammates.size();
    }

    private class TeammatesListViewHolder extends RecyclerView.ViewHolder {
        TextView rankText, nameText, shortNameText, speedText, speedUnitText, distanceText, distanceUnitText;
        AvatarImageView avatarView;
        View finishedMarker, extraView;
        ImageView statusIcon;

        /**
         * shortNameText reads nameTextView and nameText reads txt_shortname. onBindViewHolder puts
         * the initials in nameText and the line-broken full name in shortNameText.
         */
        TeammatesListViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.pin_teammates_item, parent, false));
            extraView = itemView.findViewById(R.id.layout_extra);
            rankText = (TextView) itemView.findViewById(R.id.rankTextView);
            nameText = (TextView) itemView.findViewById(R.id.txt_shortname);
            shortNameText = (TextView) itemView.findViewById(R.id.nameTextView);
            speedText = (TextView) itemView.findViewById(R.id.speedTextView);
            speedUnitText = (TextView) itemView.findViewById(R.id.speedUnitTextView);
            distanceText = (TextView) itemView.findViewById(R.id.distanceTextView);
            distanceUnitText = (TextView) itemView.findViewById(R.id.distanceUnitTextView);
            avatarView = (AvatarImageView) itemView.findViewById(R.id.img_teammate_avatar);
            finishedMarker = itemView.findViewById(R.id.rank_icon);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
        }
    }
}
