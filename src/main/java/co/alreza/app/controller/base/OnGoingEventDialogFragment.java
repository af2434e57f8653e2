/*
 * Lists ongoing events in a dialog, headed by a row titled from a string resource, and passes the
 * tapped row's event id to a listener before closing. `configure` puts the ids in the arguments
 * bundle and keeps the listener in a field. `onCreate` turns each id into a row model by loading
 * the event for its name and start time. `onCreateDialog` then attaches an adapter that reads
 * those models. Because the click handler is attached to every row, tapping the header also calls
 * the listener, with an empty id.
 */
package co.alreza.app.controller.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.dao.Event;
import co.alreza.app.ui.custom.viewmodel.dialog.DialogUtil;

import java.util.ArrayList;

public class OnGoingEventDialogFragment extends DialogFragment {

    private ArrayList<OnGoingEventViewModel> viewModels;
    private RecyclerView recyclerView;
    private ArrayList<String> eventIds;
    private OnSelectionClickListener selectionClickListener;
    private ImageView closeButton;
    /**
     * Returns this for chaining; the id list survives recreation through the bundle, but the
     * listener does not.
     */
    public OnGoingEventDialogFragment configure(ArrayList<String> eventIds,
                                                OnSelectionClickListener clickListener) {
        setSelectionClickListener(clickListener);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ON_GOING_EVENTS", eventIds);
        selectionClickListener = clickListener;
        setArguments(bundle);
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildViewModels runs before the listener check, so the events are loaded even when the
        // dialog is about to close; the list must not be null, since the loop walks it directly.
        eventIds = getArguments().getStringArrayList("ON_GOING_EVENTS");
        buildViewModels();
        // Recreated after a rotation or a process restore, the listener is gone: the dialog
        // closes, since a tap on a row would find no listener to call.
        if (selectionClickListener == null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.applyDialogStyle(getActivity(), getDialog());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ongoing_events, null);
        recyclerView = view.findViewById(R.id.app_context_menu_list_view);
        closeButton = view.findViewById(R.id.item_simple_back_iv);
        // A debounced listener keeps a quick double tap from calling dismiss twice.
        closeButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                OnGoingEventDialogFragment.this.dismiss();
            }
        });
        // The adapter reads viewModels, which onCreate has already built because onCreate runs
        // before onCreateDialog.
        OnGoingEventAdapter onGoingEventAdapter = new OnGoingEventAdapter();
        recyclerView.setAdapter(onGoingEventAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A plain cancelable dialog, so back or an outside tap closes it without notifying the
        // listener.
        Dialog builder = new Dialog(getActivity());
        builder.setContentView(view);
        builder.setCancelable(true);
        return builder;
    }

    public void setSelectionClickListener(OnSelectionClickListener selectionClickListener) {
        this.selectionClickListener = selectionClickListener;
    }

    /**
     * Rows come out as the header at index 0, then one row per id in list order; two ids give
     * three rows.
     */
    private void buildViewModels() {
        viewModels = new ArrayList<>();
        // The first entry has an empty event id and no subtitle
        viewModels.add(createHeaderViewModel());
        for(String eventId : eventIds) {
            OnGoingEventViewModel viewModel = new OnGoingEventViewModel();
            // Each id is loaded on the calling thread while the fragment is being created; the row
            // shows the event's name and its start time formatted like "Mar 05, 14:30".
            Event event = TripUtils.loadEvent(eventId);
            viewModel.eventId = eventId;
            viewModel.title = event.getName();
            viewModel.subtitle = Utils.formatDate(event.getStartDateTime().getMillis(), "MMM dd, HH:mm");
            viewModels.add(viewModel);
        }
    }

    /**
     * The header title comes from resources, so its text follows the device language while event
     * rows use stored names.
     */
    private OnGoingEventViewModel createHeaderViewModel() {
        OnGoingEventViewModel viewModel = new OnGoingEventViewModel();
        viewModel.eventId = "";
        viewModel.subtitle = "";
        viewModel.title = getContext().getString(R.string.on_going_events);
        return viewModel;
    }

    private class OnGoingEventAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new OnGoingEventItemViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            OnGoingEventItemViewHolder viewHolder1 = (OnGoingEventItemViewHolder) viewHolder;
            final OnGoingEventViewModel viewModel = viewModels.get(i);
            viewHolder1.titleView.setText(viewModel.title);
            // An empty subtitle hides the second line, so the header shows as a single line of
            // text.
            if(TextUtils.isEmpty(viewModel.subtitle)) {
                viewHolder1.subtitleView.setVisibility(View.GONE);
            } else {
                viewHolder1.subtitleView.setVisibility(View.VISIBLE);
                viewHolder1.subtitleView.setText(viewModel.subtitle);
            }
            // The row's model is captured as final, so the id sent on a tap is the one bound to
            // this position, including the header's empty id.
            viewHolder1.itemView.setOnClickListener(new OnDebounceClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    selectionClickListener.onEventSelected(viewModel.eventId);
                    OnGoingEventDialogFragment.this.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always one more than the number of event ids, because of the header row.
            return viewModels.size();
        }
    }

    private class OnGoingEventViewModel {
        private String title;
        private String subtitle;
        private String eventId;
    }

    /**
     * Inflates a two-line row and keeps its title and subtitle views for binding.
     */
    private class OnGoingEventItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;

        OnGoingEventItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_two_lined_textview, parent, false));
            titleView = itemView.findViewById(R.id.two_lined_line1);
            subtitleView = itemView.findViewById(R.id.two_lined_line2);
        }
    }

    public interface OnSelectionClickListener {
        void onEventSelected(String eventId);
    }
}
