/*
 * Shows the user's notifications in a list, newest first, and pages older ones in from the server
 * as the list scrolls. loadLocalNotifications reads every stored row off the UI thread, hides read
 * rows whose event is gone, and swaps the list on the UI thread. loadMoreNotifications fetches 30
 * rows created before a cutoff time, saves them, and appends the visible ones.
 * oldestNotificationTime and a stored preference carry that cutoff from one page to the next.
 * Tapping a row marks it read and queues the change for upload, then either opens its event or, if
 * the event is deleted, removes the row with a message.
 */
package co.alreza.app.controller.summary;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.adapter.EndlessRecyclerViewScrollListener;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.dao.NotificationDao;
import co.alreza.app.model.event.NotificationUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.GetNotificationResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.textview.CustomTypeFaceSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationCenterActivity extends AppCompatActivity {
    private static final String TAG = "NotificationCenterActivity";
    /**
     * createdAt of the oldest row from the latest local load or server page; stays 0 until a load
     * returns rows.
     */
    private long oldestNotificationTime;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Backing list for the adapter; it is only swapped, appended to or edited inside UI-thread
     * code.
     */
    private List<Notification> notifications = new ArrayList<>();

    /**
     * Reloads the whole local list on each posted NotificationUpdateEvent, but only while
     * registered, that is from the end of onCreate until onDestroy.
     */
    @Subscribe
    public void onNotificationUpdated(NotificationUpdateEvent event) {
        VDLog.logDebug(TAG, "onNotificationUpdated");
        loadLocalNotifications();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        HeadingView headingView = (HeadingView) findViewById(R.id.headingView);
        headingView.getHeadingRightButton().setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        adapter = new NotificationAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreNotifications(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The local list is requested before the seen state is cleared and the read time is set to
        // now.
        loadLocalNotifications();
        Preferences.setNewNotificationShow(false);
        Preferences.setNotificationReadTime(System.currentTimeMillis());
        // Registered last, so an update posted during the earlier setup is not delivered here.
        EventBus.getDefault().register(this);
    }

    public void loadLocalNotifications() {
        VDLog.logDebug(TAG, "initData");
        // The query and filtering run in the async session's transaction, off the UI thread,
        // because isEventDeleted may load events; only the list swap and the notify call go
        // through runOnUiThread.
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                NotificationDao notificationDao = VDDbHelper.getNotificationDao();
                List<Notification> daoNotifications = notificationDao
                    .queryBuilder()
                    .orderDesc(NotificationDao.Properties.createdAtProperty)
                    .list();

                if (daoNotifications != null && daoNotifications.size() > 0) {
                    // Rows are ordered newest first, so the last one is the oldest; with createdAt
                    // values 300, 200, 100 the cutoff becomes 100.
                    oldestNotificationTime = daoNotifications.get(daoNotifications.size() - 1).getCreatedAt();
                    VDLog.logDebug(TAG, String.format("oldestNotificationTime %s", String.valueOf(oldestNotificationTime)));
                    final List<Notification> filtered = filterHidden(daoNotifications);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.placeholder_view).setVisibility(View.GONE);
                            // Replaces the whole list, so rows appended earlier by
                            // loadMoreNotifications are dropped until paged in again.
                            notifications = filtered;
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.placeholder_view).setVisibility(View.VISIBLE);
                            // A fresh empty list with the placeholder shown.
                            notifications = new ArrayList<Notification>();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no update reaches the activity after it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadMoreNotifications(final int currentPage) {
        // A stored cutoff wins when it is non-zero; otherwise the earlier of now and
        // oldestNotificationTime is used. With no stored value and a local oldest time of 1000,
        // createdBefore is 1000.
        final long createdBefore = Preferences.getOldestNotificationCreateTime() == 0 ? (System.currentTimeMillis() < oldestNotificationTime? System.currentTimeMillis() : oldestNotificationTime) : Preferences.getOldestNotificationCreateTime();
        VDLog.logDebug(TAG, String.format("load more data currentPage: %s listSize: %s", String.valueOf(currentPage),
            String.valueOf(notifications.size())));
        // call.execute blocks, so the request runs on a new thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The page number is always 0 and the size 30; each request moves back in time
                // through createdBefore rather than through the page number.
                params.put("pageNumber", 0);
                params.put("pageSize", 30);
                params.put("createdBefore", createdBefore);
                Call<GetNotificationResponse> call = Server.vdServer.getNotifications(User.currentUser().userId, User.currentUser().getToken(), params);
                Response<GetNotificationResponse> getNotificationResponse = null;
                try {
                    getNotificationResponse = call.execute();
                } catch (IOException ioe) {
                    // A network failure is only printed; the response stays null and nothing below
                    // runs.
                    ioe.printStackTrace();
                }

                if (getNotificationResponse != null && getNotificationResponse.isSuccessful()) {
                    GetNotificationResponse notificationResponse = getNotificationResponse.body();
                    // The list changes only with an HTTP success, a non-null body, a true result
                    // flag and at least one row; an empty page leaves the cutoff as it was.
                    if (notificationResponse != null && notificationResponse.result) {
                        if (notificationResponse.notifications != null && notificationResponse.notifications.size() > 0) {
                            for (Notification notification : notificationResponse.notifications) {
                                // Every received row is stored, including those filtered out of
                                // the view below.
                                notification.save();
                            }
                            final List<Notification> visible = filterHidden(notificationResponse.notifications);
                            // Taken from the last received row, hidden or not, and
                            // persisted, so the next page asks for rows created before it.
                            oldestNotificationTime = notificationResponse.notifications.get(notificationResponse.notifications.size() - 1).getCreatedAt();
                            Preferences.setOldestNotificationCreateTime(oldestNotificationTime);
                            VDLog.logDebug(TAG, String.format("oldestNotificationTime %s", String.valueOf(oldestNotificationTime)));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appended on the UI thread, after the rows already shown.
                                    notifications.addAll(visible);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    private void showErrorDialog() {
        ActivityUtils.showMessageDialog(NotificationCenterActivity.this, getString(R.string.Notification_Removed), getString(R.string.Notification_Removed_Subtitle));
    }

    /**
     * Field initializers look up the child views in itemView, which super has already inflated
     * from item_notification when they run.
     */
    private class notificationViewHolder extends RecyclerView.ViewHolder {
        ImageView unreadDot = (ImageView) itemView.findViewById(R.id.unread_dot);
        AvatarImageView avatar = (AvatarImageView) itemView.findViewById(R.id.avatar);
        TextView nameText = (TextView) itemView.findViewById(R.id.name_text);
        TextView titleText = (TextView) itemView.findViewById(R.id.title_text);
        TextView bodyText = (TextView) itemView.findViewById(R.id.body_text);
        TextView timeText = (TextView) itemView.findViewById(R.id.time_text);

        public notificationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
        }
    }

    /**
     * A row is hidden only when it is read and its event counts as deleted; an unread row about a
     * deleted event is still listed.
     */
    private boolean shouldHide(Notification notification) {
        return (notification.getIsRead() != null && notification.getIsRead() && isEventDeleted(notification));
    }

    /**
     * True at once for the event-deleted body key; otherwise true only when the data carries an
     * eventId and that event is missing or flagged deleted. No data or an empty eventId gives
     * false.
     */
    private boolean isEventDeleted(Notification notification) {
        boolean deleted = false;
        if ("nt_body_event_deleted".equals(notification.getBodyKey())) return true;

        if (notification.getData() != null && !TextUtils.isEmpty(notification.getData().eventId)) {
            // An event that cannot be loaded counts as deleted.
            Event event = TripUtils.loadEvent(notification.getData().eventId);
            if (event == null || (event.getDeleted() != null && event.getDeleted())) {
                deleted = true;
            }
        }
        return deleted;
    }

    private List<Notification> filterHidden(List<Notification> notifications) {
        // Works on a copy, so the caller's list is left as it was; removal is by object.
        List<Notification> filtered = new ArrayList<>(notifications);
        for (Notification notification : notifications) {
            if (shouldHide(notification)) {
                filtered.remove(notification);
            }
        }
        return filtered;
    }

    class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public NotificationAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new notificationViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final notificationViewHolder holder = (notificationViewHolder) viewHolder;
            final Notification notification = NotificationCenterActivity.this.notifications.get(i);
            // The bound position is kept on the view for the click handler's set and
            // notifyItemChanged calls.
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //mark as read
                    if (notification.getIsRead() == null || (notification.getIsRead() !=null && notification.getIsRead() == false)) {
                        notification.setIsRead(true);
                        // The row is marked dirty and saved locally, then
                        // SyncService.startUploadChanges is called to send the read state.
                        notification.setDirty(true);
                        notification.save();
                        final int position = (int) view.getTag();
                        NotificationCenterActivity.this.notifications.set(position, notification);
                        NotificationAdapter.this.notifyItemChanged(position);
                        SyncService.startUploadChanges();
                    }

                    // Checked after the read marking, so a deleted event's row is first saved as
                    // read, then removed at its current adapter position with the removed-event
                    // message; otherwise its event opens when data is present.
                    if (NotificationCenterActivity.this.isEventDeleted(notification)) {

                        NotificationCenterActivity.this.showErrorDialog();
                        NotificationCenterActivity.this.notifications.remove(holder.getAdapterPosition());
                        NotificationAdapter.this.notifyDataSetChanged();
                    } else if (notification.getData() != null) {
                        openEvent(notification.getData().eventId);
                    }
                }
            });
            if (notification.getIsRead() == null || (notification.getIsRead() != null && notification.getIsRead() == false)) {
                holder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.INVISIBLE);
            }
            // The sender must be non-null; its initials are shown at 18dp in the name field.
            User user = notification.getSender();
            String userAvatarKey = user.getUserAvatarKey();
            holder.avatar.loadAvatar(userAvatarKey);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            holder.nameText.setText(TripUtils.initials(user.fullName));
            holder.titleText.setText(Utils.getStringResource(NotificationCenterActivity.this, notification.getTitleKey()));
            holder.timeText.setText(TripUtils.timeAgo(notification.getCreatedAt()));
            holder.bodyText.setText(formatBody(notification.getBodyKey(), notification.getBodyArgs()));
        }

        @Override
        public int getItemCount() {
            return NotificationCenterActivity.this.notifications.size();
        }

        /**
         * The template text is a string resource looked up by key; one argument or two get styled,
         * and any other count, zero included, returns the text unstyled.
         */
        private SpannableString formatBody(String bodyKey, List<String> bodyArgs) {
            String text = Utils.getStringResource(NotificationCenterActivity.this, bodyKey);
            if (bodyArgs.size() == 1) {
                return formatSingleArgText(text, bodyArgs);
            } else if (bodyArgs.size() == 2) {
                return formatTwoArgText(text, bodyArgs);
            } else {
                return new SpannableString(text);
            }
        }
        private void openEvent(String eventId) {
            TripUtils.openEventViewer(NotificationCenterActivity.this, eventId);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so it changes as rows shift.
            return i;
        }
    }

    /**
     * Replaces every %s with the argument, then styles the first place the argument appears at
     * 17dp with the book font. For "Joined %s" with "Beach", the text is "Joined Beach" and the
     * span covers 7 to 12.
     */
    private SpannableString formatSingleArgText(String text, List<String> args) {
        String arg1 = args.get(0).toString();
        text = text.replace("%s", arg1);
        int arg1Index = text.indexOf(arg1);
        int end = arg1Index + arg1.length();
        Typeface regular = FontCache.getBook(this);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(17, true), arg1Index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypeFaceSpan("", regular), arg1Index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;

    }

    /**
     * Fills %1$s and %2$s, then styles the first place each argument appears: the first in medium
     * italic, the second in bold at 17dp. For "%1$s invited you to %2$s" with "Guide" and "Trip",
     * the first span covers 0 to 5 and the second 21 to 25.
     */
    private SpannableString formatTwoArgText(String text, List<String> args) {
        String arg1 = args.get(0).toString();
        text = text.replace("%1$s", arg1);
        String arg2 = args.get(1).toString();
        text = text.replace("%2$s", arg2);
        SpannableString ss = new SpannableString(text);
        int arg1Index = text.indexOf(arg1);
        int end = arg1Index + arg1.length();
        Typeface regular = FontCache.getMediumItalic(this);
        ss.setSpan(new CustomTypeFaceSpan("", regular), arg1Index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int arg2Index = text.indexOf(arg2);
        end = arg2Index + arg2.length();
        Typeface bold = FontCache.getBold(this);
        ss.setSpan(new AbsoluteSizeSpan(17, true), arg2Index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypeFaceSpan("", bold), arg2Index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
