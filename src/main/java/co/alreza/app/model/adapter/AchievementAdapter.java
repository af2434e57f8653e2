/*
 * Binds a list of achievements into rows showing a title, an optional date, and an optional
 * duration goal with an icon. Row taps are reported to a listener by adapter position. The list is
 * held by reference, so changes made by the caller appear after the usual RecyclerView notify
 * calls.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.dao.Achievement;

import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter {
    private List<Achievement> achievements;
    private Context          context;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickListener clickListener;

    public AchievementAdapter(Context context, List<Achievement> achievements, OnItemClickListener clickListener) {
        this.achievements = achievements;
        this.context = context;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AchievementViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
        Achievement achievement = achievements.get(position);

        viewHolder.titleText.setText(achievement.getTitle());

        // Each optional view is set visible or gone in both branches because recycled holders keep
        // the state of their previous row.
        if (achievement.getDate() != null) {
            viewHolder.dateText.setVisibility(View.VISIBLE);
            // The pattern gives an abbreviated month, a two-digit day and a four-digit year, and a
            // trailing space is appended after the formatted date.
            String dateMessage = Utils.formatDate(achievement.getDate().getMillis(), "MMM dd, yyyy") + " ";
            viewHolder.dateText.setText(dateMessage);
        } else {
            viewHolder.dateText.setVisibility(View.GONE);
        }

        // A null or zero finished time hides both the goal text and the icon.
        if (achievement.getFinishedTime() != null && achievement.getFinishedTime() != 0) {
            viewHolder.progressText.setVisibility(View.VISIBLE);
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            // Set goal message
            String hoursGoal = String.valueOf(achievement.getDurationHours());
            String minutesGoal = String.valueOf(achievement.getDurationMinutes());
            // The four parts are joined by single spaces: hours, the short hour label, minutes,
            // the short minute label. For 2 hours and 30 minutes it reads 2, the hour label, 30,
            // then the minute label.
            viewHolder.progressText.setText(String.format("%1$s %2$s %3$s %4$s",
                                                          hoursGoal, context.getString(R.string.hour_label_short),
                                                          minutesGoal,
                                                          context.getString(R.string.minute_label_short)
                                            )
            );
        } else {
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.iconImage.setVisibility(View.GONE);

        }

        // A new listener is attached on every bind. getAdapterPosition is read at tap time so the
        // reported position follows later moves of the row.
        viewHolder.itemView.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(clickListener != null){
                    clickListener.onItemClick(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    private class AchievementViewHolder extends RecyclerView.ViewHolder {
        TextView  titleText;
        TextView  progressText;
        TextView  dateText;
        ImageView iconImage;

        AchievementViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_achievement, parent, false));
            titleText = (TextView) itemView.findViewById(R.id.row_achievement_title_text);
            progressText = (TextView) itemView.findViewById(R.id.row_achievement_progress_text);
            dateText = (TextView) itemView.findViewById(R.id.row_achievement_date_text);
            iconImage = (ImageView) itemView.findViewById(R.id.row_achievement_outer_icon);
        }
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
