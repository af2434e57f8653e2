/*
 * Binds a list of TripItem rows to three kinds of RecyclerView rows: a horizontal strip of
 * highlights, event rows and route rows, with the kind taken from filterType when it is set and
 * from each item's own type otherwise. When swipe is enabled, event and route rows reveal slide
 * buttons, and the adapter tracks the one open swipe layout so that a tap on a row or a slide
 * button closes it first. Taps open viewer, editor, read-more or launch activities through the
 * Context, which is cast to Activity, or hand the item to the registered OnEventSlideButtonClick
 * listener. Route rows with no stored thumbnail load a static map, and the adapter uploads a
 * scaled snapshot of it to S3 on a background thread, then saves the snapshot id on the route and
 * posts a RouteUpdateEvent.
 */
package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import co.alreza.app.Config;
import co.alreza.app.R;
import co.alreza.app.common.Const;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.elevation.ElevationController;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.model.container.EventViewHolder;
import co.alreza.app.model.container.ExploreArgs;
import co.alreza.app.model.container.HighlightEventViewHolder;
import co.alreza.app.model.container.RouteViewHolder;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.event.RouteUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.dashboard.trips.TripsReadMoreActivity;
import co.alreza.app.ui.launch.LaunchActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for the trip list.
 */
public class TripListAdapter extends RecyclerView.Adapter {

    /**
     * Base for every slide button listener. It closes the open swipe row before it runs the
     * button's own action, so the row is already shut when a dialog or activity appears.
     */
    abstract class OnSlideButtonClickListener implements View.OnClickListener {
        public abstract void onSlideButtonClick(View v);

        @Override public void onClick(View view) {
            closeOpenSwipeLayout();
            onSlideButtonClick(view);

        }
    }
    /**
     * Receives the event slide actions that the adapter does not handle itself. The favorite icon
     * calls onFirstSlideAction, and both the edit and share icons call onSecondSlideAction.
     */
    public interface OnEventSlideButtonClick {
        void onFirstSlideAction(TripItem item);
        void onSecondSlideAction(TripItem item);
    }

    /**
     * Used for strings, colors, Glide and starting activities. Several paths cast it to Activity,
     * so the adapter has to be built with an Activity context.
     */
    private Context context;
    /**
     * setTrips stores the caller's list by reference, so addTrips and the deleted-event tap also
     * change that same list.
     */
    private List<TripItem> trips = new ArrayList<>();
    /**
     * viewTypeRoute and viewTypeDefault both lead to a RouteViewHolder in onCreateViewHolder. They
     * differ only as view type ids.
     */
    private final int viewTypeRoute = 0;
    private final int viewTypeEvent = 1;
    private final int viewTypeDefault = 2;
    private final int viewTypeHighlight = 3;
    /**
     * Empty means each row uses its item's own type. Any other value forces every row to that
     * type, for example "selection".
     */
    private String filterType = "";
    /**
     * Row that shows the filled star in selection mode; -1 until the first selection tap.
     */
    private int selectedPosition = -1;
    /**
     * Read only while binding, so a change shows on rows as they are next bound.
     */
    private boolean swipeEnabled = false;

    /**
     * Keeps the open or closed state of each swipe row keyed by item id, so a recycled view gets
     * back the state of the item it now shows.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * The swipe row that is open right now, or null. Row taps and slide buttons check it to close
     * that row before doing anything else.
     */
    private SwipeRevealLayout openSwipeLayout;

    /* when the slide button is clicked */
    private TripListAdapter.OnEventSlideButtonClick eventSlideButtonClickListener;

    /**
     * Passed unchanged to TripsReadMoreActivity by the read-more overlay; null until
     * setExploreArgs is called.
     */
    private ExploreArgs exploreArgs;

    public void setEventSlideButtonClickListener(TripListAdapter.OnEventSlideButtonClick listener) {
        eventSlideButtonClickListener = listener;
    }

    /**
     * Replaces the list and rebinds every row. A null list gives a count of zero.
     */
    public void setTrips(List<TripItem> trips) {
        this.trips = trips;
        notifyDataSetChanged();
    }

    /**
     * The filter is set before setTrips, so the full rebind that setTrips triggers already uses
     * the new row type.
     */
    public void setTripsWithFilter(List<TripItem> trips, String filterType) {
        this.filterType = filterType;
        setTrips(trips);
    }

    /**
     * Appends to the current list and notifies only the new range. For example, with 10 rows and 5
     * added, positions 10 to 14 are inserted. The current list must not be null.
     */
    public void addTrips(List<TripItem> trips) {
        int start = this.trips.size();
        this.trips.addAll(trips);
        notifyItemRangeInserted(start, trips.size());
    }

    public void setExploreArgs(ExploreArgs exploreArgs) {
        this.exploreArgs = exploreArgs;
    }

    /**
     * When enabled, the list items can be swiped to show the revealed buttons;
     * otherwise those buttons are hidden.
     */
    public void setSwipeEnabled(boolean enabled) {
        // Does not notify, so rows that are already bound keep their old button state until they
        // are bound again.
        swipeEnabled = enabled;
    }

    public TripListAdapter(Context context) {
        super();
        this.context = context;

        // Opening one swipe row closes any other open row, which keeps openSwipeLayout pointing at
        // a single view.
        viewBinderHelper.setOpenOnlyOne(true);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return trips == null ? 0 : trips.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches the type ids from getItemViewType; every type other than highlight and event,
        // including the default, gets a route holder.
        if (viewType == viewTypeHighlight) {
            return new HighlightEventViewHolder(parent);
        } else if (viewType == viewTypeEvent) {
            return new EventViewHolder(parent);
        } else {
            return new RouteViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TripItem item = trips.get(position);
        // Computed the same way as getItemViewType, so each case below casts the holder type that
        // onCreateViewHolder built for this row.
        final String tripType = getTripType(position);

        switch (tripType) {
            case "highlight": {
                HighlightEventViewHolder eventViewHolder = (HighlightEventViewHolder) holder;
                // A new horizontal layout manager and adapter are made on every bind, so a
                // recycled holder always shows this item's highlights.
                eventViewHolder.eventList.setLayoutManager(
                        new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                eventViewHolder.eventList.setAdapter(
                        new HighlightEventAdapter(context, item.getHighlights()));
                break;
            }

            case "event": {
                final EventViewHolder eventViewHolder = (EventViewHolder) holder;

                if (swipeEnabled) {

                    // Restores this item's open or closed swipe state on the reused layout.
                    viewBinderHelper.bind(eventViewHolder.swipeLayout, item.getItemId());

                    eventViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                    // For example, a future event that the current user neither joined nor owns
                    // shows edit and favorite but not share or badge, while a joined non-owner
                    // sees only share. Past events show only the more and flag icons.
                    eventViewHolder.editIcon.setVisibility(
                        item.isPast() || item.isJoined() || item.getOwnerId().equals(User.currentUser().userId)
                        ? View.GONE : View.VISIBLE);
                    eventViewHolder.favoriteIcon.setVisibility(
                        item.isPast() || item.isJoined() || item.getOwnerId().equals(User.currentUser().userId)
                        ? View.GONE : View.VISIBLE);
                    eventViewHolder.shareIcon.setVisibility(
                        item.isPast() || !item.isJoined() || item.getOwnerId().equals(User.currentUser().userId)
                                ? View.GONE : View.VISIBLE);
                    eventViewHolder.moreIcon.setVisibility(
                        item.isPast() ? View.VISIBLE : View.GONE);
                    eventViewHolder.flagIcon.setVisibility(
                            item.isPast() ? View.VISIBLE : View.GONE);
                    // The delete badge shows only to the owner of a future event.
                    eventViewHolder.badge.setVisibility(
                        item.isPast() || !item.getOwnerId().equals(User.currentUser().userId)
                        ? View.GONE : View.VISIBLE);

                    // The badge asks before deleting, edit and share go to the second listener
                    // action, favorite goes to the first, more reopens the editor, and flag hides
                    // the event.
                    eventViewHolder.badge.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            showDeleteEventDialog(item, position);
                        }
                    });
                    eventViewHolder.editIcon.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            dispatchSecondSlide(item);
                        }
                    });
                    eventViewHolder.favoriteIcon.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            dispatchFirstSlide(item);
                        }
                    });
                    eventViewHolder.shareIcon.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            dispatchSecondSlide(item);
                        }
                    });
                    eventViewHolder.moreIcon.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            openEditor(item);
                        }
                    });
                    eventViewHolder.flagIcon.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            updateTripState(item);
                        }
                    });

                    // Keeps openSwipeLayout in step with the swipe gestures on this row.
                    eventViewHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                        @Override
                        public void onClosed(SwipeRevealLayout view) {
                            // Cleared only when it is this same view, so a close on another row
                            // does not drop the record of the row that is open.
                            if (openSwipeLayout == view) {
                                openSwipeLayout = null;
                            }

                        }

                        @Override
                        public void onOpened(SwipeRevealLayout view) {
                            openSwipeLayout = view;
                            // The item id in the tag is the key given to viewBinderHelper.bind,
                            // which closeOpenSwipeLayout uses to close the row.
                            openSwipeLayout.setTag(item.getItemId());
                        }

                        @Override
                        public void onSlide(SwipeRevealLayout view, float xOffset) {

                        }
                    });
                }
                /** If swipe is not enabled, we disable all right side buttons. */
                else {
                    eventViewHolder.arrowIcon.setVisibility(View.GONE);
                    eventViewHolder.editIcon.setVisibility(View.GONE);
                    eventViewHolder.favoriteIcon.setVisibility(View.GONE);
                    eventViewHolder.shareIcon.setVisibility(View.GONE);
                    eventViewHolder.badge.setVisibility(View.GONE);
                    eventViewHolder.moreIcon.setVisibility(View.GONE);
                    eventViewHolder.flagIcon.setVisibility(View.GONE);
                }

                // Cancels any earlier request on this recycled view, so an image for a previous
                // item cannot arrive in this row.
                Glide.with(context).clear(eventViewHolder.thumbnail);
                if (!TextUtils.isEmpty(item.getThumbnail())) {
                    // Stored thumbnails are fetched from S3 through a presigned URL, and
                    // GlidePhotoCacheKey wraps it for Glide's cache.
                    String url = Server.s3Server.getPresignedUrl("alreza-images", item.getThumbnail());
                    Glide.with(context).load(new GlidePhotoCacheKey(url)).apply(new RequestOptions()
                        .error(R.drawable.trip_thumbnail_placeholder)
                        .placeholder(R.drawable.trip_thumbnail_placeholder)).into(eventViewHolder.thumbnail);
                }

                // Reset to white first, because a recycled holder may still have the faded
                // past-event color.
                eventViewHolder.content.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.white));
                eventViewHolder.title.setText(item.getTitle2());
                eventViewHolder.detail.setText(item.getLocation());
                eventViewHolder.subtitle.setText(item.getShortDate());
                eventViewHolder.time.setText(item.getSubtitle());

                // Stops a spinning upload icon left over from the item this holder showed before.
                eventViewHolder.icon.clearAnimation();
                // Icon priority is past, then dirty, then no or declined state, then joined or
                // owned, then invited. For example, a past event that is also dirty shows the time
                // icon.
                if (item.isPast()) {
                    eventViewHolder.content.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.eventListItemFade));
                    eventViewHolder.icon.setImageResource(R.drawable.ic_event_time);
                    eventViewHolder.icon.setVisibility(View.VISIBLE);
                } else if (item.isDirty()) {
                    eventViewHolder.icon.setImageResource(R.drawable.ic_upload);
                    // Turns 3600 degrees over 10000 ms around the icon's center, which is one turn
                    // per second, and repeats without end.
                    RotateAnimation rotate = new RotateAnimation(
                            0, 3600, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(10000);
                    rotate.setFillAfter(true);
                    rotate.setRepeatCount(Animation.INFINITE);
                    eventViewHolder.icon.startAnimation(rotate);
                    eventViewHolder.icon.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(item.getParticipantState())
                        || item.getParticipantState().equals(ParticipantState.Declined.name())) {
                    eventViewHolder.icon.setVisibility(View.GONE);
                } else {
                    int rc;
                    // An owner gets the joined icon even when their participant state says
                    // otherwise.
                    if (item.getParticipantState().equals(ParticipantState.Joined.name())
                        || item.getOwnerId().equals(User.currentUser().userId)) {
                        rc = R.drawable.ic_event_joined;
                    } else {
                        rc = R.drawable.ic_event_invited;
                    }
                    eventViewHolder.icon.setImageResource(rc);
                    eventViewHolder.icon.setVisibility(View.VISIBLE);
                }

                // Stores the bind-time position so the click handler can read it back from the
                // view.
                eventViewHolder.content.setTag(position);
                eventViewHolder.content.setOnClickListener(new OnDebounceClickListener() {
                    @Override public void onDebouncedClick(View v) {
                        // A tap while any swipe row is open only closes that row.
                        if (openSwipeLayout != null) {
                            closeOpenSwipeLayout();
                        } else if (item.isDeleted()) {
                            // A deleted event is shown as a message, purged, and removed from the
                            // list at the position stored in the tag.
                            int position = (Integer) v.getTag();
                            ActivityUtils.showMessageDialog((Activity) context,
                                context.getString(R.string.dlg_event_not_exist_hint),
                                context.getString(R.string.editor_delete_event_hint));
                            TripUtils.purgeEvent(item.getItemId());
                            trips.remove(position);
                            notifyItemRemoved(position);
                            notifyDataSetChanged();
                        } else {
                            openTripViewer(item.getItemId(), tripType, item.getParticipantState());
                        }
                    }
                });

                // Events ask for elevation by their route id, while route rows use the item id
                // itself.
                if (item.isFlat()) {
                    ElevationController.getInstance().requestElevation(item.getRouteId());
                }
                // Event rows use their overlay view as the read-more button.
                bindReadMoreButton(item, eventViewHolder.overlay, false);

                break;
            }
            default: {
                final RouteViewHolder routeViewHolder = (RouteViewHolder) holder;

                Glide.with(context).clear(routeViewHolder.thumbnail);
                // A stored thumbnail takes priority; otherwise the static map of the overview path
                // is loaded and later uploaded as the route's snapshot.
                if (!TextUtils.isEmpty(item.getThumbnail())) {
                    String url = Server.s3Server.getPresignedUrl("alreza-images", item.getThumbnail());
                    Glide.with(context).load(new GlidePhotoCacheKey(url)).apply(new RequestOptions()
                        .error(R.drawable.trip_thumbnail_placeholder)
                        .placeholder(R.drawable.trip_thumbnail_placeholder)).into(routeViewHolder.thumbnail);
                } else {
                    String url = TextUtils.isEmpty(item.getOverviewPath())
                        ? "" : Config.getStaticMapUrl(item.getOverviewPath());
                    // Loaded as a bitmap at its source size instead of the view size, so the
                    // uploaded snapshot is not reduced to the thumbnail view's dimensions.
                    Glide.with(context).asBitmap().load(url).apply(new RequestOptions()
                        .error(R.drawable.trip_thumbnail_placeholder)
                        .placeholder(R.drawable.trip_thumbnail_placeholder)
                        .override(Target.SIZE_ORIGINAL)).into(new BitmapImageViewTarget(routeViewHolder.thumbnail) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            routeViewHolder.thumbnail.setTag(R.id.tripSnapshot, null);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            routeViewHolder.thumbnail.setImageBitmap(bitmap);
                            // The tripSnapshot tag makes sure a bitmap is uploaded only once per
                            // route on this view. The tag is set to the item id before the upload
                            // starts, so later deliveries of that route's bitmap to this view skip
                            // the upload. The failure override above clears the tag, which lets a
                            // later successful load upload again.
                            if (!item.getItemId().equals(routeViewHolder.thumbnail.getTag(R.id.tripSnapshot))) {
                                routeViewHolder.thumbnail.setTag(R.id.tripSnapshot, item.getItemId());
                                uploadSnapshot(item.getItemId(), bitmap);
                            }
                        }
                    });
                }

                // Swipe buttons for routes are the route line button, shown only to the owner, and
                // the end marker, shown to everyone.
                if (swipeEnabled) {
                    // shows the swipe buttons
                    routeViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                    routeViewHolder.routeLine.setVisibility(
                        User.currentUser().userId.equals(item.getOwnerId()) ? View.VISIBLE : View.GONE);
                    routeViewHolder.endMarker.setVisibility(View.VISIBLE);

                    // binds the slide buttons with their listeners
                    routeViewHolder.routeLine.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            // Unbookmarks and deletes the cached route in one step.
                            clearTripCache(item);
                        }
                    });
                    routeViewHolder.endMarker.setOnClickListener(new OnSlideButtonClickListener() {
                        @Override public void onSlideButtonClick(View v) {
                            // A guest with an ownerless route clears the cached route; everyone
                            // else goes through handleRouteSwipe, which deletes with confirmation
                            // for owners and deselects otherwise.
                            if (User.currentUser().isGuest() && TextUtils.isEmpty(item.getOwnerId())) {
                                clearTripCache(item);
                            } else {
                                handleRouteSwipe(item, routeViewHolder);
                            }
                        }
                    });

                    // Route rows are keyed by item id too, which keeps their swipe state apart
                    // from other rows.
                    viewBinderHelper.bind(routeViewHolder.swipeLayout, item.getItemId());

                    routeViewHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                        @Override
                        public void onClosed(SwipeRevealLayout view) {
                            if (openSwipeLayout == view) {
                                openSwipeLayout = null;
                            }
                        }

                        @Override
                        public void onOpened(SwipeRevealLayout view) {
                            openSwipeLayout = view;
                            openSwipeLayout.setTag(item.getItemId());
                        }

                        @Override
                        public void onSlide(SwipeRevealLayout view, float xOffset) {

                        }
                    });
                }
                /** If swipe is not enabled, we disable all right side buttons. */
                else {
                    routeViewHolder.routeLine.setVisibility(View.GONE);
                    routeViewHolder.endMarker.setVisibility(View.GONE);
                    routeViewHolder.arrowIcon.setVisibility(View.GONE);
                }

                routeViewHolder.title.setText(item.getTitle2());
                routeViewHolder.detail.setText(item.getLocation());
                routeViewHolder.time.setText(item.getDistance());
                routeViewHolder.distance.setText(item.getAscent());
                routeViewHolder.duration.setText(item.getSubtitle());

                routeViewHolder.icon.clearAnimation();
                // In selection mode the icon is a star that is filled only on selectedPosition.
                if (tripType.equals("selection")) {
                    routeViewHolder.icon.setImageResource(position == selectedPosition
                        ? R.drawable.ic_star_on
                        : R.drawable.ic_star_off);
                } else {
                    /** If an entity status is dirty, which means it is being uploaded. */
                    if (item.isDirty() && !TextUtils.isEmpty(item.getOwnerId())) {
                        // Only owned routes that are dirty show the spinning upload icon; an
                        // unowned dirty route shows its favorite state instead.
                        routeViewHolder.icon.setImageResource(R.drawable.ic_upload);
                        RotateAnimation rotate = new RotateAnimation(
                                0, 3600, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(10000);
                        rotate.setFillAfter(true);
                        rotate.setRepeatCount(Animation.INFINITE);
                        routeViewHolder.icon.startAnimation(rotate);
                    } else {
                        routeViewHolder.icon.setImageResource(item.isStarred() ? R.drawable.ic_favorites_on : R.drawable.ic_favorites_off);
                    }
                }
                routeViewHolder.icon.setVisibility(View.VISIBLE);
                // Route rows toggle their bookmark on icon tap, while any other type handled here,
                // such as selection, moves the selected star.
                routeViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tripType.equals("route")) {
                            // A route that is still uploading ignores bookmark taps.
                            if (item.isDirty()) return;

                            if (!item.isStarred()) {
                                // A guest who already has 3 saved routes is shown the login dialog
                                // instead of saving a fourth.
                                if (User.currentUser().isGuest() && TripUtils.countSavedRoutes()
                                        >= 3) {
                                    showGuestLoginDialog();
                                    return;
                                }

                                // The icon is switched right away; the bookmark itself is written
                                // by TripUtils.
                                routeViewHolder.icon.setImageResource(R.drawable.ic_favorites_on);
                                TripUtils.bookmarkRoute(item.getItemId());
                            } else {
                                // Tapping the filled icon runs the same path as the end-marker
                                // swipe button.
                                handleRouteSwipe(item, routeViewHolder);
                            }
                        } else {
                            // Both the old and the new positions are rebound, so the star moves
                            // from one row to the other.
                            notifyItemChanged(selectedPosition);
                            selectedPosition = position;
                            notifyItemChanged(selectedPosition);
                        }
                    }
                });

                routeViewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as event rows: a tap closes an open swipe row before it opens
                        // a viewer.
                        if (openSwipeLayout != null) {
                            closeOpenSwipeLayout();
                        } else {
                            openTripViewer(item.getItemId(), tripType, item.getParticipantState());
                        }
                    }
                });

                if (item.isFlat()) {
                    ElevationController.getInstance().requestElevation(item.getItemId());
                }
                // Route rows use their divider view as the read-more button.
                bindReadMoreButton(item, routeViewHolder.divider, true);

                break;
            }
        }
    }

    // Closes the dragged trip item view if it is opened.
    public void closeOpenSwipeLayout() {
        if (openSwipeLayout != null) {
            // The tag is the item id set in onOpened, which is the key the helper stored at bind
            // time.
            viewBinderHelper.closeLayout((String) openSwipeLayout.getTag());
            openSwipeLayout = null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows above it are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with filterType "selection" every row is viewTypeDefault and gets a
        // RouteViewHolder; with an empty filter, an item of type "event" gets viewTypeEvent.
        String tripType = TextUtils.isEmpty(filterType) ? trips.get(position).getType() : filterType;
        switch (tripType) {
            case "highlight":
                return viewTypeHighlight;
            case "route":
                return viewTypeRoute;
            case "event":
                return viewTypeEvent;
            default:
                return viewTypeDefault;
        }
    }

    private String getTripType(int position) {
        // Must agree with getItemViewType, because onBindViewHolder casts the holder based on this
        // value.
        return TextUtils.isEmpty(filterType)
            ? trips.get(position).getType() : filterType;
    }

    public String getSelectedTripId() {
        // Valid only after a selection tap has set selectedPosition to a row inside the list.
        return trips.get(selectedPosition).getItemId();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public List<TripItem> getTrips() {
        // Returns the adapter's own list, not a copy.
        return trips;
    }

    /**
     * We either show a dialog to confirm trip deletion, or simply deselect this route trip item.
     */
    private void handleRouteSwipe(TripItem item, RouteViewHolder holder) {
        // Only a signed-in owner is asked to confirm a delete; guests and non-owners simply
        // deselect.
        if (!User.currentUser().isGuest() && User.currentUser().userId.equals(item.getOwnerId())) {
            showRouteDeleteDialog(item, holder);
        } else {
            deselectRoute(item, holder);
        }
    }

    /* Unbookmark and delete cached route data. */
    private void clearTripCache(TripItem item) {
        TripUtils.unbookmarkRoute(item.getItemId());
        TripUtils.deleteRoute(item.getItemId());
    }

    /**
     * Gives a confirmation dialog if user is about to delete the event.
     */
    private void showDeleteEventDialog(TripItem item, int position) {
        // The confirm button deletes the event through TripUtils; the adapter's list is not
        // changed here.
        final VDAlertDialog dialog = new VDAlertDialog(context);
        dialog.setTitle(context.getString(R.string.dlg_editor_hint))
              .setMessage(context.getString(R.string.deleteEventHint))
              .setPositiveButton(context.getString(R.string.delete_upper), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TripUtils.deleteEvent(item.getItemId());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.action_cancel), null)
                .show();
    }

    private void dispatchSecondSlide(TripItem item) {
        // Does nothing when no listener has been set.
        if (eventSlideButtonClickListener != null) {
            eventSlideButtonClickListener.onSecondSlideAction(item);
        }
    }

    final void dispatchFirstSlide(TripItem item) {
        if (eventSlideButtonClickListener != null) {
            eventSlideButtonClickListener.onFirstSlideAction(item);
        }
    }

    /* used to edit */
    final void openEditor(TripItem item) {
        // Opens the event editor in its HOST_AGAIN mode for this item.
        startEditor(item.getItemId());
    }

    final void updateTripState(TripItem item) {
        // The flag button hides the event through TripUtils.
        TripUtils.hideEvent(item.getItemId());
    }

    /* Deselect this route trip item, and unbookmark its route. */
    private void deselectRoute(TripItem item, RouteViewHolder holder) {
        // The model and icon are updated at once and the swipe row is closed before the bookmark
        // is removed.
        item.setStarred(false);
        holder.icon.setImageResource(R.drawable.ic_favorites_off);
        closeOpenSwipeLayout();
        TripUtils.unbookmarkRoute(item.getItemId());
    }

    /**
     * Gives a confirmation dialog if user is about to delete the route trip.
     */
    private void showRouteDeleteDialog(TripItem item, RouteViewHolder holder) {
        final VDAlertDialog dialog = new VDAlertDialog(context);
        dialog.setTitle(context.getString(R.string.delete_route_title));

        dialog.setMessage(context.getString(R.string.dlg_route_delete_hint))
            .setPositiveButton(context.getString(R.string.action_delete_uppercase), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming runs the same deselectRoute path that non-owners take without a
                    // dialog.
                    deselectRoute(item, holder);
                    dialog.dismiss();
                }
            })
            .setNegativeButton(context.getString(R.string.action_cancel), null)
            .show();
    }

    /**
     * Prompts guest users to login or signup when guest users starts saving more than 3 routes.
     */
    private void showGuestLoginDialog() {
        final VDAlertDialog dialog = new VDAlertDialog(context);
        dialog.setIcon(R.drawable.ic_alert_warning);
        dialog.setTitle(context.getString(R.string.dlg_login_hint));
        dialog.setMessage(context.getString(R.string.guest_max_saved_routes_reached));
        dialog.setPositiveButton(context.getString(R.string.dlg_signup_hint), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP with SINGLE_TOP brings an existing LaunchActivity forward rather than
                // stacking a new one.
                Intent i = new Intent(context, LaunchActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                dialog.dismiss();
            }
        }).setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Uploads bitmap as the route trip cover to the cloud S3.
     */
    private void uploadSnapshot(final String routeId, final Bitmap bitmap) {
        // Runs on its own thread so that the bitmap scaling, PNG encoding and file write stay off
        // the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The temporary file is named from the route id and is deleted once the
                    // transfer completes, fails or reports an error.
                    final File file = new File(Const.routeSnapshotPrefix + routeId);
                    FileOutputStream output = new FileOutputStream(file);

                    // Scales the bitmap to 400 and writes it as PNG, where the quality value has
                    // no effect because PNG is lossless.
                    Bitmap newBitmap = Utils.scaleBitmap(bitmap, 400);
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.close();
                    // Only a scaled copy is recycled here; the bitmap passed in is shown by the row,
                    // and a 380x400 static map comes back from scaleBitmap itself.
                    if (newBitmap != bitmap) {
                        newBitmap.recycle();
                    }

                    // A random UUID makes each upload a new object under the route's snapshot path
                    // instead of replacing an earlier one.
                    final String snapshotId = UUID.randomUUID().toString();
                    Server.s3Server.uploadFile("alreza-images",
                        TripUtils.snapshotPath(routeId) + snapshotId,
                        file, new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                // On success the new snapshot id is saved on the route, a sync of
                                // changes is started, and listeners are told that the route
                                // changed.
                                if (state == TransferState.COMPLETED) {
                                    Route route = TripUtils.loadRoute(routeId);
                                    route.setSnapshotId(snapshotId);
                                    route.save();

                                    SyncService.startUploadChanges();
                                    EventBus.getDefault().post(new RouteUpdateEvent(routeId));
                                    deleteFile(file);
                                    VDLog.logDebug("TripList",
                                        String.format("route %s snapshot load completed", routeId));
                                } else if (state == TransferState.FAILED) {
                                    // Failure only removes the temporary file and logs; the route
                                    // keeps its old snapshot id.
                                    deleteFile(file);
                                    VDLog.logDebug("TripList",
                                        String.format("route %s snapshot load failed", routeId));
                                }

                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                deleteFile(file);
                            }
                        });
                } catch (Exception e) {
                    // Any failure while writing or starting the upload is only printed, so the row
                    // goes on showing the loaded bitmap.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void deleteFile(File file) {
        // Skips the delete when the file is already gone, because the state and error callbacks
        // can both try to remove it.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Opens activity for viewing a trip.
     * If the type is selection, we call @method startActivityForResult to update UI
     * after change in selection.
     */
    private void openTripViewer(String itemId, String type, String role) {
        // Events open the event viewer, and every other type, including route and selection, opens
        // the route viewer.
        Intent intent = new Intent();
        switch (type) {
            case "event": {
                intent.setClass(context, EventViewerActivity.class);
                intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", itemId);
                break;
            }
            default: {
                intent.setClass(context, RouteViewerActivity.class);
                intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", itemId);
                break;
            }
        }
        // The type is passed along so that the viewer can behave differently for selection.
        intent.putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", type);
        // Selection is started for a result with request code 2, so the hosting Activity is told
        // when the selection changes.
        if (type.equals("selection")) {
            ((Activity) context).startActivityForResult(intent, 2);
        } else {
            context.startActivity(intent);
        }
        ((Activity) context).overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    private void startEditor(String itemId) {
        Intent i;
        i = new Intent(context, EditorEventActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an editor that is already on the stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("co.alreza.app.EXTRA_EDIT_EVENT_TYPE", "HOST_AGAIN");
        i.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", itemId);
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    private void bindReadMoreButton(final TripItem item, View overlay, final boolean isRoute) {
        // The read-more view is shown only for items flagged as selected.
        if (item.getSelected()) {
            overlay.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.GONE);
        }

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the read-more list with the explore arguments and whether the row was a
                // route.
                Intent intent = new Intent(context, TripsReadMoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_EXTRA_EXPLORE_ARGS", exploreArgs);
                intent.putExtra("INTENT_EXTRA_IS_ROUTE", isRoute);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
