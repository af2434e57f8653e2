/*
 * Turns incoming Firebase data messages into in-app updates or system notifications. The JSON
 * string under the "data" key gives a type and a target id, which is the first present of eventId,
 * routeId or conversationId. The message is then dispatched by type. Comment and conversation
 * messages post an EventBus event when the matching screen is in front. Otherwise they build a
 * click intent for VDNotificationManager. Event-change messages are parsed into a Notification,
 * shown with a localized body, and followed by a notification download through SyncService.
 */
package co.alreza.app.model.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.trip.comment.EventCommentActivity;
import co.alreza.app.controller.trip.comment.RouteCommentActivity;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.event.CommentNotificationUpdateEvent;
import co.alreza.app.model.event.MessageNotificationUpdateEvent;
import co.alreza.app.model.notification.VDNotificationManager;
import co.alreza.app.ui.message.MessageActivity;
import co.alreza.bluetooth.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VDFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        VDLog.logDebug("VDFirebaseMessagingService", "onMessageReceived: " + VDApplication.gson.toJson(remoteMessage.getData()));
        // Messages with an empty data map or no "data" entry are ignored.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getData().get("data") != null) {
            JSONObject dataJson = null;
            String type = null;
            String targetId = null;
            try {
                // For {"type":"RouteCommentMessage","routeId":"42"} this gives type
                // "RouteCommentMessage" and targetId "42"; eventId wins when several id keys are
                // present.
                dataJson = new JSONObject(remoteMessage.getData().get("data"));
                type = dataJson.getString("type");
                if (dataJson.has("eventId")) {
                    targetId = dataJson.getString("eventId");
                } else if (dataJson.has("routeId")) {
                    targetId = dataJson.getString("routeId");
                } else if (dataJson.has("conversationId")) {
                    targetId = dataJson.getString("conversationId");
                }
            } catch (JSONException e) {
                // Invalid JSON or a missing "type" leaves type or targetId null, so the guard
                // below drops the message.
                e.printStackTrace();
            }


            // Every type, including the event-change ones that never use the id, is dropped when
            // none of the three id keys is present.
            if (dataJson != null && type != null && targetId != null) {
                // Types not listed here are silently ignored.
                switch (type) {
                    case "EventCommentMessage":
                        showEventCommentNotification(remoteMessage.getData(), targetId);
                        break;
                    case "RouteCommentMessage":
                        showRouteCommentNotification(remoteMessage.getData(), targetId);
                        break;
                    case "ConversationMessage":
                        showConversationNotification(remoteMessage.getData(), targetId);
                        break;
                    case "ParticipantInvitedMessage":
                    case "ParticipantDeclinedMessage":
                    case "ParticipantJoinedMessage":
                    case "EventRouteModifiedMessage":
                    case "EventTimeModifiedMessage":
                    case "EventDeletedMessage":
                        showEventModifiedNotification(remoteMessage.getData().toString());
                        break;
                }
            }
        }


    }

    private void showEventCommentNotification(Map<String, String> data, String targetId) {
        // Both title and body are required; without either, nothing is shown or posted.
        if (data.get("title") == null || data.get("body") == null) {
            return;
        }
        // With the event comment screen in front, the update goes over EventBus instead of the
        // system tray, carrying the event id.
        if (VDApplication.currentActivity != null && VDApplication.currentActivity instanceof EventCommentActivity) {
            EventBus.getDefault().post(new CommentNotificationUpdateEvent(targetId, data.get("title"), data.get("body")));
        } else {
            // The click intent marks the notification as a comment and carries the event id as
            // extras for whatever receives the click.
            Intent actionIntent = new Intent("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
            actionIntent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE", "COMMENT");
            actionIntent.putExtra("co.alreza.app.EXTRA_EVENT_ID", targetId);
            VDNotificationManager.sendNotification(data.get("title"), data.get("body"), actionIntent);
        }
    }

    private void showRouteCommentNotification(Map<String, String> data, String targetId) {
        if (data.get("title") == null || data.get("body") == null) {
            return;
        }
        if (VDApplication.currentActivity != null && VDApplication.currentActivity instanceof RouteCommentActivity) {
            EventBus.getDefault().post(new CommentNotificationUpdateEvent(targetId, data.get("title"), data.get("body")));
        } else {
            Intent actionIntent = new Intent("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
            actionIntent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE", "COMMENT");
            // Same flow as event comments, but the id travels as a route id.
            actionIntent.putExtra("co.alreza.app.EXTRA_ROUTE_ID", targetId);
            VDNotificationManager.sendNotification(data.get("title"), data.get("body"), actionIntent);
        }
    }

    private void showConversationNotification(Map<String, String> data, String targetId) {
        if (data.get("title") == null || data.get("body") == null) {
            return;
        }
        if (VDApplication.currentActivity != null && VDApplication.currentActivity instanceof MessageActivity) {
            EventBus.getDefault().post(new MessageNotificationUpdateEvent(targetId, data.get("title"), data.get("body")));
        } else {
            Intent actionIntent = new Intent("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
            actionIntent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE", "CONVERSATION");
            // The conversation id is stored under the user id extra, and this path uses the
            // broadcast variant of the notification call.
            actionIntent.putExtra("co.alreza.app.EXTRA_USER_ID", targetId);
            VDNotificationManager.sendBroadcastNotification(data.get("title"), data.get("body"), actionIntent);
        }
    }

    private void showEventModifiedNotification(String data) {
        Notification notification;
        try {
            // A Gson syntax error ends the method before anything is shown or synced.
            notification = VDApplication.gson.fromJson(data, Notification.class);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        // The body comes from a string key plus arguments, with the argument list copied into an
        // array of the same size.
        String body = Utils.getFormattedString(this, notification.getBodyKey(), notification.getBodyArgs().toArray(new String[notification.getBodyArgs().size()]));
        String sourceId = String.valueOf(notification.getId());

        // go to event detail
        Intent actionIntent = new Intent("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
        // The event id extra is added only when the payload data holds a non-empty eventId.
        if (notification.getData() != null && !TextUtils.isEmpty(notification.getData().eventId)) {
            actionIntent.putExtra("co.alreza.app.EXTRA_EVENT_ID", notification.getData().eventId);
        }
        actionIntent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_ID", sourceId);
        actionIntent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE", "EVENT_MODIFIED");
        // Request code -1 with FLAG_CANCEL_CURRENT cancels any matching pending broadcast before
        // creating a new one, so the click delivers these extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, -1, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        VDNotificationManager.showNotification(this, getString(R.string.app_name), body, contentIntent);
        // Starts a download of notifications once the one received here has been shown.
        SyncService.startDownloadNotifications();
    }
}
