/*
 * Shows an event's ranking as a RecyclerView list in which title rows separate teammates by ride
 * status. The constructor and updateItems both rebuild the rows through buildTitledList, which
 * wraps each TeammateInfo and inserts a title row whenever the status changes. getItemViewType
 * reports 0 for titles and 1 for teammates, and onCreateViewHolder and onBindViewHolder switch on
 * that same number. Each teammate row is styled by one of three bind methods chosen from its ride
 * status. Finished rows share the winnerArrivedTime field to show their gap to rank 1, and tapping
 * a row passes the teammate's user id to the RankingListClickListener.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.socket.message.TeammateInfo;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EventSummaryRankingAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order, with title and teammate entries mixed; the list is only ever replaced
     * as a whole by the constructor or updateItems, never edited in place.
     */
    private List<TitledTeammateInfo> items;
    /**
     * Holds the arrival time of the rank-1 finished row, set when the list is built and when that
     * row is bound. Every other finished row measures its gap against this value.
     */
    private Long winnerArrivedTime;
    private RankingListClickListener clickListener;
    private Context context;


    /**
     * The given list is read once into a new row list, so later changes to it are not shown until
     * updateItems rebuilds the rows.
     */
    public EventSummaryRankingAdapter(List<TeammateInfo> items, Context context, RankingListClickListener clickListener) {
        this.items = buildTitledList(items);
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows use type 0 and teammate rows type 1; onCreateViewHolder and onBindViewHolder
        // depend on these same two numbers.
        if (items.get(position).isTitle) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new RankingListTitleViewHolder(parent);
            }
            case 1: {
                return new RankingListViewHolder(parent);
            }
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType does not return.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was created for this position's type, so the casts below match the row at
        // this position.
        int viewType = holder.getItemViewType();
        final TitledTeammateInfo item = items.get(position);

        switch (viewType) {
            case 0: {
                RankingListTitleViewHolder viewHolder = (RankingListTitleViewHolder) holder;
                // The number is the ride status copied by addTitle: 0 gets the finished style, 1
                // the riding style and 2 the waiting style, while any other number leaves the
                // recycled title as it was last bound.
                switch (items.get(position).titleStatus) {
                    case 0: {
                        bindFinishedTitle(viewHolder);
                        break;
                    }
                    case 1: {
                        bindRidingTitle(viewHolder);
                        break;
                    }
                    case 2: {
                        bindWaitingTitle(viewHolder);
                        break;
                    }
                }
                break;
            }
            case 1: {
                RankingListViewHolder viewHolder = (RankingListViewHolder) holder;

                String fullName = item.getInfo().getFullName();
                // Aborted riders get the dimmed row and ongoing riders the live row; every other
                // status goes through bindFinishedRow.
                if (item.getInfo().getRideStatus() == TeammateInfo.ABORT_MISSION) {
                    bindInactiveRow(viewHolder, item.getInfo());
                } else if (item.getInfo().getRideStatus() == TeammateInfo.ON_GOING) {
                    bindRidingRow(viewHolder, item.getInfo());
                } else {
                    bindFinishedRow(viewHolder, item.getInfo());
                }

                // Initials and avatar are set for every teammate row, whatever its status, after
                // the status-specific binding.
                viewHolder.shortNameView.setText(TripUtils.initials(fullName));
                viewHolder.avatarView.loadAvatar(item.getInfo().getAvatarKey());

                // A new listener is attached on each bind, replacing the one left from the
                // holder's previous item, so the click reports this row's user id.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onUserClick(item.getInfo().getUserId());
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Inserts a title row each time the ride status changes along the list
    private List<TitledTeammateInfo> buildTitledList(List<TeammateInfo> items) {
        // Example: teammates A, B, C and D with statuses 0, 0, 1, 2 give title 0, A, B, title 1,
        // C, title 2, D, which is seven rows. The input is not sorted here, so statuses 0, 1, 0
        // would produce three titles.
        List<TitledTeammateInfo> list = new ArrayList<>();

        // Starts at -1 so that a first teammate with any status other than -1 opens the list with
        // a title row.
        int previousStatus = -1;
        for (TeammateInfo info : items) {
            // Records the arrival time of a rank-1 teammate who is neither riding nor aborted. If
            // several qualify, the last one wins; if none does, the field keeps the value from the
            // previous build.
            if (info.getRanking() == 1 && info.getRideStatus() != TeammateInfo.ON_GOING && info.getRideStatus() != TeammateInfo.ABORT_MISSION) {
                winnerArrivedTime = info.getArrivedTime();
            }
            if (previousStatus != info.getRideStatus()) {
                previousStatus = info.getRideStatus();
                addTitle(previousStatus, list);
            }
            list.add(new TitledTeammateInfo(info));
        }
        return list;
    }

    private void addTitle(int rideStatus, List<TitledTeammateInfo> list) {
        // Maps ride status 0, 1 or 2 to a title with the same number; for other values object
        // stays null, and that null is what gets added.
        TitledTeammateInfo object = null;
        switch (rideStatus){
            case 1: {
                object = new TitledTeammateInfo(1);
                break;
            }
            case 0: {
                object = new TitledTeammateInfo(0);
                break;
            }
            case 2: {
                object = new TitledTeammateInfo(2);
                break;
            }
        }
        list.add(object);
    }

    private void bindRidingTitle(RankingListTitleViewHolder viewHolder) {
        // A recycled holder may last have shown a waiting title, so the second and third labels
        // are made visible and the info icon hidden again.
        viewHolder.background.setBackgroundResource(R.drawable.com_green_background);
        viewHolder.firstLabel.setText(R.string.eventSummary_experiencedSpeed_text);
        viewHolder.secondLabel.setText(R.string.eventSummary_timeToFinish_text);
        viewHolder.thirdLabel.setText(R.string.eventSummary_progress_text);

        viewHolder.secondLabel.setVisibility(View.VISIBLE);
        viewHolder.thirdLabel.setVisibility(View.VISIBLE);
        viewHolder.infoIcon.setVisibility(View.GONE);

        viewHolder.firstLabel.setTextColor(ContextCompat.getColor(context, R.color.color_green_title));
        viewHolder.secondLabel.setTextColor(ContextCompat.getColor(context, R.color.color_green_title));
        viewHolder.thirdLabel.setTextColor(ContextCompat.getColor(context, R.color.color_green_title));
    }

    private void bindFinishedTitle(RankingListTitleViewHolder viewHolder) {
        // Blue header placed over finished rows, with the average speed, total time and time gap
        // columns.
        viewHolder.background.setBackgroundResource(R.color.colorBlue);
        viewHolder.firstLabel.setText(R.string.eventSummary_averageSpeed_text);
        viewHolder.secondLabel.setText(R.string.eventSummary_totalTime_text);
        viewHolder.thirdLabel.setText(R.string.eventSummary_timeGap_text);

        viewHolder.secondLabel.setVisibility(View.VISIBLE);
        viewHolder.thirdLabel.setVisibility(View.VISIBLE);
        viewHolder.infoIcon.setVisibility(View.GONE);

        viewHolder.firstLabel.setTextColor(ContextCompat.getColor(context, R.color.color_blue_title));
        viewHolder.secondLabel.setTextColor(ContextCompat.getColor(context, R.color.color_blue_title));
        viewHolder.thirdLabel.setTextColor(ContextCompat.getColor(context, R.color.color_blue_title));
    }

    private void bindWaitingTitle(RankingListTitleViewHolder viewHolder) {
        viewHolder.background.setBackgroundResource(R.color.colorOrange);
        viewHolder.secondLabel.setVisibility(View.VISIBLE);
        // INVISIBLE hides the third label but keeps its space; the shown info icon opens the
        // not-started dialog, whose listener is set in RankingListTitleViewHolder.
        viewHolder.thirdLabel.setVisibility(View.INVISIBLE);
        viewHolder.infoIcon.setVisibility(View.VISIBLE);

        viewHolder.firstLabel.setText(R.string.eventSummary_notStarted_text);
        viewHolder.secondLabel.setText(R.string.waiting_text);

        viewHolder.firstLabel.setTextColor(ContextCompat.getColor(context, R.color.color_orange_title));
        viewHolder.secondLabel.setTextColor(ContextCompat.getColor(context, R.color.color_orange_title));
    }

    private void bindInactiveRow(RankingListViewHolder viewHolder, TeammateInfo info) {
        // Aborted rows are drawn at half opacity with no rank, time or gap. Their speed column
        // shows the distance covered on the path instead of a speed.
        viewHolder.rowContainer.setAlpha(0.5f);
        viewHolder.statusIcon.setVisibility(View.GONE);
        viewHolder.rankView.setVisibility(View.INVISIBLE);
        viewHolder.speedView.setVisibility(View.VISIBLE);
        viewHolder.timeView.setVisibility(View.INVISIBLE);

        viewHolder.gapView.setVisibility(View.INVISIBLE);
        viewHolder.fullNameView.setText(TripUtils.breakLineAtSpace(info.getFullName()));

        double distanceOnPath = info.getDistanceOnPath();

        // The distance is formatted with two decimals, and the short distance unit is appended at
        // size 10 in the book typeface.
        CharSequence speed = Utils.applySizeAndTypefaceSpan(Utils.formatDistanceTwoDecimals(distanceOnPath), 10, Utils.getDistanceUnitShort(), FontCache.getBook(context));
        viewHolder.speedView.setText(speed);
    }

    private void bindRidingRow(RankingListViewHolder viewHolder, TeammateInfo info) {
        // Full opacity and rank visibility are restored here because the holder may last have
        // shown an aborted row.
        viewHolder.rowContainer.setAlpha(1f);
        viewHolder.rankView.setVisibility(View.VISIBLE);
        viewHolder.fullNameView.setText(TripUtils.breakLineAtSpace(info.getFullName()));

        viewHolder.speedView.setVisibility(View.VISIBLE);
        viewHolder.timeView.setVisibility(View.VISIBLE);
        viewHolder.gapView.setVisibility(View.INVISIBLE);

        viewHolder.rankView.setText(String.valueOf(info.getRanking()));

        // The speed column shows current speed, and the time column shows the remaining distance
        // to the finish zone.
        CharSequence speed = Utils.applySizeAndTypefaceSpan(Utils.formatNonNegativeValue(info.getSpeed().doubleValue()), 10, Utils.getSpeedUnitLabel(), FontCache.getBook(context));
        CharSequence toFinishDistance = Utils.applySizeAndTypefaceSpan(Utils.formatDistanceTwoDecimals(info.getDistanceToFinishZone().doubleValue()), 10, Utils.getDistanceUnitShort(), FontCache.getBook(context));

        viewHolder.speedView.setText(speed);
        viewHolder.timeView.setText(toFinishDistance);

        // Offline wins over paused when both are true; with neither, the icon is hidden so an icon
        // from a recycled row does not remain.
        if (info.isOffline()) {
            viewHolder.statusIcon.setImageResource(R.drawable.com_status_offline);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else if (info.isPaused()) {
            viewHolder.statusIcon.setImageResource(R.drawable.com_status_pause);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }
    }

    private void bindFinishedRow(RankingListViewHolder viewHolder, TeammateInfo info) {
        viewHolder.rowContainer.setAlpha(1f);
        viewHolder.statusIcon.setVisibility(View.GONE);
        viewHolder.rankView.setVisibility(View.VISIBLE);
        viewHolder.timeView.setVisibility(View.VISIBLE);
        viewHolder.fullNameView.setText(TripUtils.breakLineAtSpace(info.getFullName()));

        viewHolder.rankView.setText(String.valueOf(info.getRanking()));

        // The average speed comes from time and distance counted only after the first point on the
        // path.
        double speed = Utils.calcAverageSpeed(info.getTimeAfterFirstPointOnPath(), info.getDistanceAfterFirstPointOnPath());
        CharSequence speedText = Utils.applySizeAndTypefaceSpan(Utils.formatNonNegativeValue(speed), 10, Utils.getSpeedUnitLabel(), FontCache.getBook(context));
        viewHolder.speedView.setText(speedText);

        // The winner shows the arrival clock time, everyone else the gap to the winner
        if (info.getRanking() == 1) {
            // Binding the winner refreshes the shared field, so rows bound after it measure
            // against this arrival time.
            winnerArrivedTime = info.getArrivedTime();
            viewHolder.gapView.setVisibility(View.INVISIBLE);
            // The winner's arrival is shown as a 24-hour clock time; Locale.US keeps the digits
            // ASCII whatever the device locale.
            String arrivedTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(info.getArrivedTime());
            viewHolder.timeView.setText(arrivedTime);
        } else {
            // Example: a winner at 1,000,000 ms and this rider at 1,065,500 ms give 65,500 ms,
            // which toSeconds truncates to 65 before formatHms. Math.abs keeps the gap positive
            // whichever of the two arrived first.
            int timeGap = (int) TimeUnit.MILLISECONDS.toSeconds(Math.abs(info.getArrivedTime() - winnerArrivedTime));
            String timeStr = Utils.formatHms(timeGap);
            viewHolder.gapView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(timeStr);
        }
    }

    public void updateItems(List<TeammateInfo> items) {
        // May also reset winnerArrivedTime, and redraws the whole list without per-item change
        // animations.
        this.items = buildTitledList(items);
        notifyDataSetChanged();
    }

    private class RankingListTitleViewHolder extends RecyclerView.ViewHolder {
        private View background;
        private TextView firstLabel;
        private TextView secondLabel;
        private TextView thirdLabel;
        private ImageView infoIcon;

        RankingListTitleViewHolder(ViewGroup parent) {
            // Title views are looked up once; the info icon listener is set here rather than on
            // bind because it does not depend on the row.
            super(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.ranking_list_title_layout, parent, false));

            background = itemView.findViewById(R.id.layout_background);
            firstLabel = itemView.findViewById(R.id.title_label);
            secondLabel = itemView.findViewById(R.id.value_1_label);
            thirdLabel = itemView.findViewById(R.id.value_2_label);
            infoIcon = itemView.findViewById(R.id.info_icon);

            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built from the adapter's context, not the parent view's.
                    VDAlertDialog alertDialog = new VDAlertDialog(context);
                    alertDialog.setTitle(context.getString(R.string.NOT_YET_STARTED));
                    alertDialog.setMessage(context.getString(R.string.not_started_explain));
                    alertDialog.show();
                }
            });
        }

    }

    private class RankingListViewHolder extends RecyclerView.ViewHolder {
        private TextView rankView;
        private TextView shortNameView;
        private TextView fullNameView;
        private TextView speedView;
        private TextView timeView;
        private AvatarImageView avatarView;
        private TextView gapView;
        private FrameLayout rowContainer;
        private ImageView statusIcon;
        private View spacer;

        RankingListViewHolder(ViewGroup parent) {
            super(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.ranking_list_row_layout, parent, false));

            spacer = itemView.findViewById(R.id.spacer_1);
            rankView = itemView.findViewById(R.id.rank_view);
            shortNameView = itemView.findViewById(R.id.name_initial_view);
            fullNameView = itemView.findViewById(R.id.full_name_view);
            speedView = itemView.findViewById(R.id.num_value_1_view);
            timeView = itemView.findViewById(R.id.num_value_2_view);
            avatarView = itemView.findViewById(R.id.avatar_image);
            gapView = itemView.findViewById(R.id.gap_num_view);
            // rowContainer receives the alpha change that dims aborted rows.
            rowContainer = itemView.findViewById(R.id.eventSummary_ranking_row);
            statusIcon = itemView.findViewById(R.id.status_icon);
        }
    }

    /**
     * One row of the list. The title constructor sets isTitle and titleStatus and leaves info
     * null, while the teammate constructor sets info and leaves titleStatus at -1.
     */
    private class TitledTeammateInfo {
        private TeammateInfo info;
        private boolean isTitle = false;
        private int titleStatus = -1;

        TitledTeammateInfo(int titleStatus) {
            this.isTitle = true;
            this.titleStatus = titleStatus;
        }

        TitledTeammateInfo(TeammateInfo object) {
            this.info = object;
        }

        public TeammateInfo getInfo() {
            return info;
        }
    }

    /**
     * Receives the user id of a tapped teammate row.
     */
    public interface RankingListClickListener {

        void onUserClick(String userId);
    }
}
