/*
 * Draws a single row of participant avatars: up to visibleCount avatars, then one overflow cell
 * that shows how many are left out. The participants are sorted by state when the adapter is
 * built, and only those before the first declined one can appear. setAvailableWidth works out
 * visibleCount from the row width and the item size; until it is called, visibleCount is 5.
 * computeItemCount and onBindViewHolder both read visibleCount and declinedIndex, so they have to
 * agree on those values. Every cell shares one click listener.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Const;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.comparator.ParticipantStateComparator;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.ui.custom.imageView.AvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticipantDisplayRowAdapter extends RecyclerView.Adapter {
    private static final float START_MARGIN = 5.0f;
    private Context context;

    private List<Participant> participants;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    /**
     * Side length of each square slot, in pixels, read from the participant_item_size dimension.
     */
    private int itemSize;
    private int visibleCount = 5;
    private int padding = 0;
    /**
     * Index of the first declined participant after sorting, or -1 when no one has declined.
     */
    private int declinedIndex = -1;
    private int nameTextSize;

    public ParticipantDisplayRowAdapter(Context context, List<Participant> participants, View.OnClickListener clickListener) {
        this.context = context;
        itemSize = this.context.getResources().getDimensionPixelSize(R.dimen.participant_item_size);
        // default name text size in dp
        nameTextSize = 18;

        this.clickListener = clickListener;
        loadParticipants(participants);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Example: with a width of 600 px, an item size of 100 px and padding 0, this gives 600 / 100
     * - 1 = 5 slots, and updateVisibleCount may then remove one more.
     */
    public void setAvailableWidth(int containerWidth) {
        int avaiableSpace = containerWidth - (padding * 2);
        visibleCount = avaiableSpace / itemSize - 1;
        // minus one slot for display overflow ItemView
        updateVisibleCount();
    }

    /**
     * Sorts the caller's list in place with the state comparator, then copies it, so later changes
     * to the caller's list do not reach this adapter.
     */
    private void loadParticipants(List<Participant> participants) {
        this.participants = new ArrayList<>();
        Collections.sort(participants, new ParticipantStateComparator(Const.participantStates));
        this.participants.addAll(participants);
        findDeclinedIndex(this.participants);
    }

    //Decrease count if no declined participant and size > visibleCount, or declined index > visibleCount
    private void updateVisibleCount() {
        // Example: with 8 participants, none declined, and visibleCount 5, the count drops to 4.
        // With a declined participant at index 7 and visibleCount 5, it also drops to 4.
        if (declinedIndex == -1 && participants.size() > visibleCount)
            --visibleCount;
        else if (declinedIndex > visibleCount)
            --visibleCount;
    }

    /**
     * The break after the assignment ends the loop at the first match, so declinedIndex is the
     * lowest declined position.
     */
    private void findDeclinedIndex(List<Participant> participants) {
        for (int i = 0; i < participants.size(); i++) {
            Participant participant = participants.get(i);
            if (ParticipantState.Declined.name().equals(participant.getState())) {
                declinedIndex = i;
            }
            if (declinedIndex != -1)
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(inflater.inflate(R.layout.grid_participant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParticipantViewHolder itemViewHolder = (ParticipantViewHolder) holder;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        layoutParams.rightMargin = (int) Utils.dpToPx(START_MARGIN, context);
        holder.itemView.setOnClickListener(clickListener);

        // A cell shows an avatar only when it is inside the visible count, inside the list, and
        // not at the declined index.
        boolean isItem = position < visibleCount && position < participants.size() && position != declinedIndex;
        if (isItem) {
            //Adjust actual slot size
            holder.itemView.findViewById(R.id.highlightView).setLayoutParams(layoutParams);
            Participant participant = participants.get(position);
            // Without an avatar id, the image is hidden but still takes up its space; the initials
            // are set either way.
            if (!TextUtils.isEmpty(participant.getUser().getAvatarId())) {
                String avatarKey = participant.getUser().getUserAvatarKey();
                itemViewHolder.avatarView.loadAvatar(avatarKey);
                itemViewHolder.avatarView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.avatarView.setVisibility(View.INVISIBLE);
            }
            itemViewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nameTextSize);
            itemViewHolder.nameText.setText(TripUtils.initials(participant.getUser().getFullName()));

            holder.itemView.findViewById(R.id.highlightView).setVisibility(View.VISIBLE);
            itemViewHolder.overflowText.setVisibility(View.GONE);
        } else if (declinedIndex == 0 || position == visibleCount) {
            holder.itemView.findViewById(R.id.highlightView).setVisibility(View.GONE);
            if (declinedIndex != 0) {
                layoutParams.leftMargin = (int) Utils.dpToPx(padding, context);
                itemViewHolder.overflowText.setLayoutParams(layoutParams);
                String overflowText = (participants.size() - visibleCount) + "+";
                itemViewHolder.overflowText.setText(overflowText);
            }
            itemViewHolder.overflowText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return computeItemCount();
    }

    /**
     * Counts the entries before the first declined participant, caps them at visibleCount plus one
     * overflow cell, and never returns zero. Examples: declinedIndex 3 with visibleCount 5 gives
     * 3; no one declined, 10 participants and visibleCount 4 gives 5; declinedIndex 0 gives 1.
     */
    private int computeItemCount() {
        int total;
        if (declinedIndex != -1)
            total = declinedIndex;
        else
            total = participants.size();

        if (total > visibleCount) {
            // plus one slot for overflow ItemView
            total = visibleCount + 1;
        }
        // An empty list, or one whose first participant declined, still reports one cell; when
        // declinedIndex is 0, that cell is bound as the overflow view.
        if (total == 0) {
            ++total;
        }

        return total;
    }

    private class ParticipantViewHolder extends RecyclerView.ViewHolder {
        AvatarImageView avatarView;
        TextView nameText, overflowText;

        private ParticipantViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (AvatarImageView) itemView.findViewById(R.id.img_avatar);
            this.nameText = (TextView) this.itemView.findViewById(R.id.txt_shortname);
            this.overflowText = (TextView) itemView.findViewById(R.id.overflowTextView);
        }
    }
}
