/*
 * Robolectric tests for the two Firebase services, with backend replacements installed once per
 * class and preferences cleared before each test. push() delivers a data message by starting
 * VDFirebaseMessagingService with extras, and shown() reads the notifications posted to the shadow
 * NotificationManager. Token tests set the token on FirebaseInstanceId, start
 * VDFirebaseInstanceIDService, and check the preference and, through servers, the backend's
 * record. Message tests sign up and launch, push a message, and then check the notification text
 * and the extras of the intent saved in its content intent.
 */
package co.alreza.app.model.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.alreza.app.AppLaunch;
import co.alreza.app.common.Preferences;
import co.alreza.app.controller.trip.comment.EventCommentActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.jsonmodel.User;
import replacement.Replacements;

/** A refreshed push token reaches the backend; pushed messages become notifications or screen updates. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static Replacements servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        Preferences.clearAll();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers a push message as Firebase does: the messaging service started with the data entries. */
    public static void push(String... keyValues) throws Exception {
        Intent intent = new Intent(app(), VDFirebaseMessagingService.class);
        // keyValues alternates key and value, so it must hold an even number of strings.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // create followed by startCommand runs the service's onStartCommand with the intent, and
        // idle then runs what it posted.
        Robolectric.buildService(VDFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        AppLaunch.idle();
    }

    public static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void refreshedTokenIsStoredAndUploaded() throws Exception {
        User user = AppLaunch.signUp("Pia Push", "pia@push.test", "secret1");
        AppLaunch.launch();
        FirebaseInstanceId.getInstance().setToken("fcm-token-66");
        app().startService(new Intent(app(), VDFirebaseInstanceIDService.class));
        // serveUntil keeps serving until the backend holds this token for the signed-up user id.
        AppLaunch.serveUntil(() -> "fcm-token-66".equals(servers.backend.pushToken(user.userId)));
        assertEquals("fcm-token-66", Preferences.getPushToken());
    }

    @Test
    public void refreshWithoutTokenKeepsTheStoredOne() throws Exception {
        AppLaunch.signUp("Nat Notoken", "nat@push.test", "secret1");
        AppLaunch.launch();
        Preferences.setPushToken("kept");
        // With a null token the refresh must not overwrite the token "kept" stored just before.
        FirebaseInstanceId.getInstance().setToken(null);
        app().startService(new Intent(app(), VDFirebaseInstanceIDService.class));
        AppLaunch.runServices();
        assertEquals("kept", Preferences.getPushToken());
    }

    @Test
    public void commentPushBecomesANotificationThatOpensTheEvent() throws Exception {
        AppLaunch.signUp("Cora Comment", "cora@push.test", "secret1");
        AppLaunch.launch();
        // The body extra becomes the notification text, and the content intent carries the type
        // COMMENT and the event id e-67.
        push("data", "{\"type\":\"EventCommentMessage\",\"eventId\":\"e-67\"}", "title", "Ann", "body", "Nice ride");
        Notification n = shown().get(0);
        assertEquals("Nice ride", n.extras.getString(Notification.EXTRA_TEXT));
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("COMMENT", click.getStringExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE"));
        assertEquals("e-67", click.getStringExtra("co.alreza.app.EXTRA_EVENT_ID"));
    }

    @Test
    public void openCommentScreenTakesItsOwnEventsPushAndNotifiesOthers() throws Exception {
        AppLaunch.signUp("Otto Open", "otto@push.test", "secret1");
        AppLaunch.launch();
        Event event = new Event();
        event.setId("e-open");
        event.save();
        // Opens the comment screen for e-open first, so a push for that event posts no
        // notification while a push for another event still does.
        Robolectric.buildActivity(EventCommentActivity.class,
                new Intent(app(), EventCommentActivity.class).putExtra("co.alreza.app.EXTRA_EVENT_ID", "e-open")).setup();
        push("data", "{\"type\":\"EventCommentMessage\",\"eventId\":\"e-open\"}", "title", "Ann", "body", "here");
        assertEquals(0, shown().size());
        push("data", "{\"type\":\"EventCommentMessage\",\"eventId\":\"e-other\"}", "title", "Ann", "body", "there");
        assertEquals("e-other", shadowOf(shown().get(0).contentIntent).getSavedIntent().getStringExtra("co.alreza.app.EXTRA_EVENT_ID"));
    }

    @Test
    public void eventDeletedPushShowsTheBodyAndDownloadsNotifications() throws Exception {
        AppLaunch.signUp("Dora Deleted", "dora@push.test", "secret1");
        AppLaunch.launch();
        // Services started by sign-up and launch are run before the push.
        AppLaunch.runServices();
        push("data", "{\"type\":\"EventDeletedMessage\",\"eventId\":\"e-del\"}", "id", "41",
                "bodyKey", "nt_body_event_deleted", "bodyArgs", "[\"Ann\",\"Dawn\"]");
        Notification n = shown().get(0);
        // The text is built from bodyKey with the two bodyArgs filled in: Ann and Dawn give "Ann
        // deleted the ride Dawn".
        assertEquals("Ann deleted the ride Dawn", n.extras.getString(Notification.EXTRA_TEXT));
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("EVENT_MODIFIED", click.getStringExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE"));
        assertEquals("e-del", click.getStringExtra("co.alreza.app.EXTRA_EVENT_ID"));
        // The push carried the id as the text "41", and it reaches the click intent as text.
        assertEquals("41", click.getStringExtra("co.alreza.app.EXTRA_NOTIFICATION_ID"));
        Intent download = shadowOf(app()).getNextStartedService();
        // The push also starts the notification download action.
        assertEquals("co.alreza.app.model.service.action.DOWNLOAD_NOTIFICATION", download.getAction());
    }
}
