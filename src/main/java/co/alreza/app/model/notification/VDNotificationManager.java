/*
 * Posts the app's status-bar notifications on behalf of a Service or the application context: an
 * ongoing foreground notification for the current ride, a finished-ride notice, and general and
 * broadcast-style messages. Ride values are read from the WorkoutManager singleton when the
 * notification is built, not kept here. Each kind uses its own id scheme (777 for foreground, 0
 * for the finished notice, 989 for showNotification, and counters above 1000 and 11000 for the two
 * message kinds), so each group can be replaced or cancelled on its own. Tapping a ride
 * notification opens RidingActivity, while message notifications send the caller's Intent as a
 * broadcast.
 */
package co.alreza.app.model.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.ui.workout.riding.RidingActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class VDNotificationManager {

    private static final String TAG = "co.alreza.app.model.notification.VDNotificationManager";

    /**
     * Id counter for sendNotification; incrementAndGet means the first id issued is 1001, and
     * cancelRidingNotifications sweeps from 1000 up to its current value.
     */
    private static final AtomicInteger notificationIds = new AtomicInteger(1000);

    /**
     * Id counter for sendBroadcastNotification, first issued 11001; the separate range lets
     * cancelBroadcastNotifications clear these without touching the others.
     */
    private static final AtomicInteger broadcastIds = new AtomicInteger(11000);

    /**
     * Set by updateForeground and notifyOngoing; while it is still null,
     * stopForegroundNotification skips its cancelAll.
     */
    private static NotificationManagerCompat notificationManager;

    private static int nextNotificationId() {
        return notificationIds.incrementAndGet();
    }

    private static int nextBroadcastId() {
        return broadcastIds.incrementAndGet();
    }

    /**
     * Reads the workout through WorkoutManager several times, so a workout must exist;
     * startForegroundNotification checks this. The title joins name and state and the content
     * joins formatted duration and distance, each pair separated by two spaces. Request code -1
     * keeps its PendingIntent apart from the one with request code 1 used by the finished notice.
     */
    private static Notification buildForegroundNotification(final Service service) {
        return createBuilder(service,
                String.format("%s  %s", WorkoutManager.getInstance().getWorkout().getNameReturnDefaultIfNameEqualsNull(),
                        WorkoutManager.getInstance().getState().toString()),
                String.format("%s  %s", Utils.formatHms(WorkoutManager.getInstance().getWorkout().getDuration().intValue()),
                        Utils.formatDistanceTwoDecimals(WorkoutManager.getInstance().getWorkout().getDistance().doubleValue())),
                createRidingIntent(service, -1))
                .build();
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and intent
     * before creating this one, so each request code holds only the latest; SINGLE_TOP reuses
     * RidingActivity if it is already on top.
     */
    private static PendingIntent createRidingIntent(final Service service, int requestCode) {
        Intent intent = new Intent(service, RidingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(service, requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Does nothing when there is no current workout; otherwise it builds fresh ride values and
     * calls startForeground again, so repeated calls refresh the displayed text.
     */
    public static void startForegroundNotification(final Service service) {
        if (WorkoutManager.getInstance().getWorkout() != null) {
            updateForeground(buildForegroundNotification(service), service);
        }
    }

    /**
     * cancelAll clears every notification posted through the cached manager, message notifications
     * included; stopForeground(true) then removes the foreground one.
     */
    public static void stopForegroundNotification(final Service service) {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        service.stopForeground(true);
    }

    /**
     * Shown only while WorkoutManager still has a workout (checked in notifyOngoing), so it must
     * run before the workout is cleared.
     */
    public static void showFinishedNotification(final Service service) {
        notifyOngoing(
                buildNotification(service, service.getString(R.string.ride_finished_title),
                        service.getString(R.string.ride_finished_content)),
                service);
    }

    /**
     * Cancels id 777 and then posts under that same id through startForeground; a null
     * notification leaves the service's foreground state as it was.
     */
    private static void updateForeground(final Notification notification, final Service service) {
        notificationManager = NotificationManagerCompat.from(service);
        notificationManager.cancel(777);
        if (notification != null) {
            service.startForeground(777, notification);
        }
    }

    /**
     * Uses the fixed id 0, so each finished notice replaces the previous one.
     */
    private static void notifyOngoing(final Notification notification, final Service service) {
        if (WorkoutManager.getInstance().getWorkout() != null) {
            notificationManager = NotificationManagerCompat.from(service);
            notificationManager.cancel(0);
            if (notification != null) {
                notificationManager.notify(0, notification);
            }
        }
    }

    private static Notification buildNotification(final Service service, String title,
                                                  String content) {
        PendingIntent contentIntent = createRidingIntent(service, 1);
        NotificationCompat.Builder builder = createBuilder(service, title, content, contentIntent);
        // The builder is ongoing, so it cannot be swiped away, but auto-cancel removes it on tap;
        // DEFAULT_ALL adds the default sound, vibration and lights.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        return builder.build();
    }

    private static NotificationCompat.Builder createBuilder(final Service service, String title,
                                                            String content, PendingIntent contentIntent) {
        // Shared base for ride notifications: ongoing, shown in full on the lock screen and at
        // maximum priority; the large icon bitmap is decoded from resources on every call.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setColor(ContextCompat.getColor(VDApplication.getInstance(), R.color.colorAccent))
                .setSmallIcon(R.drawable.dash_logo)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(),
                        R.mipmap.ic_launcher));
        builder.setPriority(Notification.PRIORITY_MAX);
        return builder;
    }

    /**
     * The fixed id 989 means each call replaces the previous notification of this kind;
     * BigTextStyle shows the full content when expanded, and the caller's PendingIntent is used
     * unchanged.
     */
    public static void showNotification(final Service service, String title, String content,
                                        PendingIntent pendingIntent) {
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(content);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.dash_logo)
                .setColor(ContextCompat.getColor(VDApplication.getInstance(), R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setStyle(bigStyle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        int notificationId = 989;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static void cancelAllNotifications() {
        // Uses the application context, so it can be called without a Service.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VDApplication.getInstance());
        notificationManager.cancelAll();
    }

    public static void cancelRidingNotifications() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VDApplication.getInstance());
        // Sweeps every id the counter may have issued; the counter is never reset, so after five
        // sendNotification calls currentId is 1005 and ids 1000 to 1005 are cancelled, six cancels
        // in all.
        int currentId = notificationIds.get();
        for (int i = 1000; i <= currentId; i++) {
            notificationManager.cancel(i);
        }
    }

    public static void cancelBroadcastNotifications() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VDApplication.getInstance());
        int currentId = broadcastIds.get();
        for (int i = 11000; i <= currentId; i++) {
            notificationManager.cancel(i);
        }
    }

    public static void sendNotification(String title, String body, Intent intent) {
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(body);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(VDApplication.getInstance())
                .setSmallIcon(R.drawable.dash_logo)
                .setColor(ContextCompat.getColor(VDApplication.getInstance(), R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(bigStyle)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX);

        // In the foreground, sound and lights play, but the single-zero vibrate pattern (no delay
        // and no on-time) gives no vibration; in the background all defaults apply.
        if (VDApplication.appInForeground) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setVibrate(new long[]{0L});
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        // Using the notification id as the PendingIntent request code keeps each notification's
        // intent distinct, so FLAG_CANCEL_CURRENT replaces only an intent with the same id, not
        // those of earlier notifications.
        int notificationId = nextNotificationId();
        // getBroadcast makes a tap send the caller's Intent as a broadcast instead of starting an
        // activity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(VDApplication.getInstance(),
                notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VDApplication.getInstance());
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Same steps as sendNotification, except that ids come from the broadcast counter starting at
     * 11001, so cancelBroadcastNotifications can clear these separately.
     */
    public static void sendBroadcastNotification(String title, String body, Intent intent) {
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(body);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(VDApplication.getInstance())
                .setSmallIcon(R.drawable.dash_logo)
                .setColor(ContextCompat.getColor(VDApplication.getInstance(), R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(bigStyle)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX);

        if (VDApplication.appInForeground) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setVibrate(new long[]{0L});
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        int notificationId = nextBroadcastId();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(VDApplication.getInstance(),
                notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VDApplication.getInstance());
        notificationManager.notify(notificationId, builder.build());
    }
}
