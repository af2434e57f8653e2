/*
 * Handles taps on app notifications. onReceive ignores intents that carry no extras or that arrive
 * while WorkoutManager reports an active route, then dispatches on the notification type extra to
 * one of three handlers. Each handler builds an intent to DashboardActivity when the app is in the
 * foreground, or to EntryActivity otherwise, sets an action naming the screen to show and starts
 * it. Comment and conversation taps first cancel related notifications. An unknown or missing type
 * does nothing.
 */
package co.alreza.app.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.notification.VDNotificationManager;
import co.alreza.app.ui.EntryActivity;
import co.alreza.app.ui.dashboard.DashboardActivity;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null || intent.getExtras() == null)
            return;

        // drop the click while a route is active
        if(WorkoutManager.getInstance()!=null && !TextUtils.isEmpty(WorkoutManager.getInstance().getRouteId())){
            return;
        }

        String notificationType = intent.getStringExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE");

        if("COMMENT".equals(notificationType)){
            handleCommentNotification(intent, context);
        }else if("EVENT_MODIFIED".equals(notificationType)){
            openModifiedEventViewer(intent, context);
        }else if("CONVERSATION".equals(notificationType)){
            handleConversationNotification(intent,context);
        }

    }

    private Intent createBaseIntent(Context context){
        Intent relaunchIntent;

        // Choosing by foreground state lets a running app go straight to the dashboard; otherwise
        // the launch goes through EntryActivity.
        if(VDApplication.appInForeground){

            relaunchIntent = new Intent(context, DashboardActivity.class);

        }else{

            relaunchIntent = new Intent(context, EntryActivity.class);
        }

        return  relaunchIntent;
    }

    private void openModifiedEventViewer(Intent intent, Context context) {

        Intent relaunchIntent = createBaseIntent(context);

        // NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP with
        // CLEAR_TOP reuses an existing instance of the target activity and removes the activities
        // above it instead of stacking another copy.
        relaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Forwards all the original extras, so the target gets the event data unchanged under this
        // action.
        relaunchIntent.putExtras(intent.getExtras());
        relaunchIntent.setAction("co.alreza.app.ACTION_SHOW_EVENT_VIEWER");
        context.startActivity(relaunchIntent);
    }

    private void handleCommentNotification(Intent intent, final Context context) {

        VDNotificationManager.cancelRidingNotifications();

        Intent baseIntent;


        // An event id takes precedence over a route id. With neither, nothing is launched,
        // although riding notifications have already been cancelled.
        if(intent.getStringExtra("co.alreza.app.EXTRA_EVENT_ID")!=null){

            baseIntent = buildEventViewerIntent(context, intent.getStringExtra("co.alreza.app.EXTRA_EVENT_ID"));

            context.startActivity(baseIntent);

        }else if(intent.getStringExtra("co.alreza.app.EXTRA_ROUTE_ID")!=null){

            baseIntent = buildRouteViewerIntent(context, intent.getStringExtra("co.alreza.app.EXTRA_ROUTE_ID"));

            context.startActivity(baseIntent);

        }
    }


    private void handleConversationNotification(Intent intent, final Context context){

        // cancel notifications

        VDNotificationManager.cancelBroadcastNotifications();

        Intent baseIntent = createBaseIntent(context);

        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Forwards every extra from the notification, the type included, to the message screen.
        baseIntent.putExtras(intent.getExtras());
        baseIntent.setAction("co.alreza.app.INTENT_ACTION_SHOW_MESSAGE");
        context.startActivity(baseIntent);
    }

    private Intent buildRouteViewerIntent(Context context,String routeId) {

        Intent relaunchIntent = createBaseIntent(context);

        relaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        relaunchIntent.putExtra("co.alreza.app.EXTRA_ROUTE_ID",routeId);
        relaunchIntent.setAction("co.alreza.app.ACTION_SHOW_ROUTE_VIEWER");


        // Asks the viewer to open with comments shown; both comment paths set this flag.
        relaunchIntent.putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", true);

        return relaunchIntent;

    }

    private Intent buildEventViewerIntent(Context context,String eventId) {

        Intent relaunchIntent = createBaseIntent(context);


        relaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        relaunchIntent.putExtra("co.alreza.app.EXTRA_EVENT_ID",eventId);
        relaunchIntent.setAction("co.alreza.app.ACTION_SHOW_EVENT_VIEWER");
        relaunchIntent.putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", true);

        return relaunchIntent;
    }
}
