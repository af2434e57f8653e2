/*
 * Tests direct messaging end to end. Another rider's account writes through the server API from
 * outside the app, and the signed-in rider reads, answers, edits, deletes, blocks and hides
 * conversations on the device. AppLaunch.freshProcess runs before and after every test, so each
 * starts from a clean app, while the replacement servers, started once, keep all accounts. Results
 * are read from the local message and conversation tables and from what the replacement backend
 * stored. The dirty flag on a local row marks whether its change is still waiting to upload. The
 * helpers chain: me signs in, write posts a message, and chatWithBob opens the resulting
 * conversation.
 */
package co.alreza.app.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.dao.MessageDao;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.profile.BlockedUserActivity;
import replacement.Replacements;

/** Conversations, chat, recipients, blocking, deleting a conversation. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    private static Replacements servers;
    /**
     * Set by chatWithBob and read again in the block test, so that test must open the chat before
     * using it.
     */
    private static Activity dashboard;

    @BeforeClass
    public static void startReplacements() throws Exception {
        servers = AppLaunch.replacements();
    }

    @Before
    @After
    public void freshProcess() throws Exception {
        AppLaunch.freshProcess();
    }

    private static String email() {
        // Random emails keep accounts distinct on a backend that persists across tests.
        return UUID.randomUUID() + "@example.com";
    }

    /**
     * Makes an account without signing it in on the device, so it stays a remote party that writes
     * only through the API.
     */
    private static SignUpResponse other(String name) throws Exception {
        return AppLaunch.account(name, email(), "secret");
    }

    /** Signs a new account in on this phone. */
    private static User me(String name) throws Exception {
        String email = email();
        AppLaunch.account(name, email, "secret");
        return AppLaunch.logIn(email, "secret");
    }

    /** The other rider writes to the given user from their own phone. */
    private static void write(SignUpResponse from, String toUserId, String text, long createdAt) {
        // Each message gets a fresh UUID, so repeated texts never collide. blockingFirst waits
        // until the backend has answered the send.
        Message m = new Message(UUID.randomUUID().toString(), toUserId, from.user.userId, text, createdAt, createdAt, null, null);
        Server.vdServer.sendMessages(from.token, Collections.singletonList(m)).blockingFirst();
    }

    /** The dashboard's message tab, chosen. */
    private static View messageTab(Activity dashboard) {
        ((View) dashboard.findViewById(R.id.img_message).getParent()).performClick();
        AppLaunch.idle();
        // The tab's root sits two levels above its list; callers look up the tab's right button
        // from there.
        return (View) dashboard.findViewById(R.id.recycler_view).getParent().getParent();
    }

    /** The dashboard's message tab with its one conversation row laid out. */
    private static RecyclerView conversations(Activity dashboard) throws Exception {
        RecyclerView list = messageTab(dashboard).findViewById(R.id.recycler_view);
        // Only a single conversation row is accepted, so callers can take child 0 as the
        // conversation they expect.
        AppLaunch.waitUntil(() -> list.getChildCount() == 1);
        return list;
    }

    /** Ann, signed in, with a conversation that Bob began; returns the open chat. */
    private static Activity chatWithBob(SignUpResponse bob) throws Exception {
        User me = me("Ann Rider");
        write(bob, me.userId, "Ride tomorrow?", System.currentTimeMillis());
        dashboard = AppLaunch.launch();
        // The row's foreground view takes the tap, not the row itself.
        conversations(dashboard).getChildAt(0).findViewById(R.id.row_conversation_foreground_view).performClick();
        return AppLaunch.follow(dashboard);
    }

    private static void choose(Activity activity, String label) {
        // Idling first lets the menu fragment's transaction run. Without it the lookup returns
        // null and the dialog access below fails.
        AppLaunch.idle();
        DialogFragment menu = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(ContextMenuFragment.TAG);
        ListView list = menu.getDialog().findViewById(R.id.app_context_menu_list_view);
        // Clicks every item whose label equals the given text. If none matches, nothing is clicked
        // and the caller's later checks fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        AppLaunch.idle();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_input)).setText(text);
        ((MessageActivity) chat).onPostMessageClick(null);
    }

    private static Message stored(String content) {
        // unique() expects at most one matching row, so each test sends distinct texts.
        return VDDbHelper.getMessageDao().queryBuilder().where(MessageDao.Properties.Content.eq(content)).unique();
    }

    @Test
    public void conversationListShowsTheLatestMessageAndOpensTheChat() throws Exception {
        SignUpResponse bob = other("Bob Climber");
        Activity chat = chatWithBob(bob);
        assertEquals(MessageActivity.class, chat.getClass());
        assertEquals(bob.user.userId, chat.getIntent().getStringExtra("co.alreza.app.EXTRA_USER_ID"));
        assertTrue(AppLaunch.screen(chat).contains("#app_toolbar_title \"Bob Climber\""));
        assertTrue(AppLaunch.screen(chat).contains("#txt_content \"Ride tomorrow?\""));
    }

    @Test
    public void chatSendsEditsAndDeletesMessages() throws Exception {
        Activity chat = chatWithBob(other("Bob Climber"));
        RecyclerView list = chat.findViewById(R.id.recycler_message);
        // Row 0 is the other rider's message, and long-pressing it must open no menu.
        list.getChildAt(0).performLongClick();
        AppLaunch.idle();
        assertNull(((AppCompatActivity) chat).getSupportFragmentManager().findFragmentByTag(ContextMenuFragment.TAG));
        // A whitespace-only text stores nothing, so the count stays at the one received message.
        send(chat, "   ");
        assertEquals(1, VDDbHelper.getMessageDao().count());
        send(chat, "Yes, at eight");
        // The dirty flag clears once the message is uploaded, and only then is the backend copy
        // read.
        AppLaunch.waitUntil(() -> !stored("Yes, at eight").getDirty());
        String id = stored("Yes, at eight").getId();
        assertEquals("Yes, at eight", servers.backend.stored("messages", id).get("content").getAsString());

        // Row 1 is the message just sent, and long-pressing it offers edit and delete.
        list.getChildAt(1).performLongClick();
        choose(chat, chat.getString(R.string.edit));
        // The edit choice fills the input only after main-looper time passes, so the clock is
        // advanced and then the input is polled.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppLaunch.waitUntil(() -> "Yes, at eight".equals(((EditText) chat.findViewById(R.id.edit_input)).getText().toString()));
        // Sending while editing must replace the content under the same id rather than add a
        // message.
        send(chat, "Yes, at nine");
        AppLaunch.waitUntil(() -> "Yes, at nine".equals(servers.backend.stored("messages", id).get("content").getAsString()));

        list.getChildAt(1).performLongClick();
        choose(chat, chat.getString(R.string.delete));
        AppLaunch.waitUntil(() -> servers.backend.stored("messages", id).get("deleted").getAsBoolean());
        AppLaunch.idle();
        assertFalse(AppLaunch.screen(chat).contains("Yes, at nine"));
        // With the reply deleted, the conversation's latest message falls back to the first one
        // received.
        assertEquals("Ride tomorrow?", VDDbHelper.getConversationDao().load(chat.getIntent()
                .getStringExtra("co.alreza.app.EXTRA_USER_ID")).getMessage().getContent());
    }

    @Test
    public void aLongPressMenuClosedWithoutChoosingLeavesTheNextSendANewMessage() throws Exception {
        Activity chat = chatWithBob(other("Bob Climber"));
        send(chat, "Yes, at eight");
        AppLaunch.waitUntil(() -> !stored("Yes, at eight").getDirty());
        String first = stored("Yes, at eight").getId();
        RecyclerView list = chat.findViewById(R.id.recycler_message);
        // Row 1 is the sent message; row 0 is the received one.
        list.getChildAt(1).performLongClick();
        AppLaunch.idle();
        // the menu is closed without a choice, as a tap outside it or the back key closes it
        ((DialogFragment) ((AppCompatActivity) chat).getSupportFragmentManager()
                .findFragmentByTag(ContextMenuFragment.TAG)).getDialog().cancel();
        AppLaunch.idle();
        send(chat, "Bring lights");
        AppLaunch.waitUntil(() -> stored("Bring lights") != null && !stored("Bring lights").getDirty());
        String second = stored("Bring lights").getId();
        // Three rows are expected: the received message and two separate sent ones. This shows the
        // cancelled menu left no edit pending.
        assertEquals(3, VDDbHelper.getMessageDao().count());
        assertEquals("Yes, at eight", VDDbHelper.getMessageDao().load(first).getContent());
        // The first message is unchanged both locally and on the backend.
        assertEquals("Yes, at eight", servers.backend.stored("messages", first).get("content").getAsString());
        assertEquals("Bring lights", servers.backend.stored("messages", second).get("content").getAsString());
    }

    @Test
    public void pickRecipientBySearchOpensTheChatWhichLoadsOlderPages() throws Exception {
        SignUpResponse bob = other("Bob Pager");
        User me = AppLaunch.signUp("Ann Reader", email(), "secret");
        // Timestamps are start + i * 1000, so note 1 falls 99 s before now and note 35 falls 65 s
        // before now. Note 1 is the oldest, and all of them precede the chat's opening.
        long start = System.currentTimeMillis() - 100000;
        for (int i = 1; i <= 35; i++) {
            write(bob, me.userId, "note " + i, start + i * 1000);
        }
        Activity dashboard = AppLaunch.launch();
        messageTab(dashboard).findViewById(R.id.right_button).performClick();
        Activity to = AppLaunch.follow(dashboard);
        ((EditText) to.findViewById(R.id.edit_search_distance)).setText("bob pag");
        RecyclerView users = to.findViewById(R.id.recycler_users);
        AppLaunch.waitUntil(() -> users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        Activity chat = AppLaunch.follow(to);
        RecyclerView list = chat.findViewById(R.id.recycler_message);
        // Each poll scrolls back to the top, so any loading of older messages that the top
        // triggers keeps going until all 35 are held.
        AppLaunch.waitUntil(() -> {
            list.scrollToPosition(0);
            return list.getAdapter().getItemCount() >= 35;
        });
        AppLaunch.idle();
        // Exactly 35 after idling, so no message was loaded twice, and the oldest sits at the top
        // in order.
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals("note 1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());
        assertEquals("note 2", ((TextView) list.getChildAt(1).findViewById(R.id.txt_content)).getText().toString());
    }

    @Test
    public void pickRecipientFromPreviousParticipantsAndDeleteTheOnlyMessage() throws Exception {
        SignUpResponse bob = other("Bob Host");
        User me = AppLaunch.signUp("Ann Joiner", email(), "secret");
        Event ride = new Event(UUID.randomUUID().toString());
        ride.setName("Sunday loop");
        ride.setUpdatedAt(System.currentTimeMillis());
        // The other rider creates the event and the signed-in one joins it. With no search text,
        // the recipient list should then offer the other rider.
        Server.vdServer.createEvents(bob.token, "en", Collections.singletonList(ride)).execute();
        Server.vdServer.joinEvent(me.getToken(), ride.getId()).execute();
        Activity dashboard = AppLaunch.launch();
        messageTab(dashboard).findViewById(R.id.right_button).performClick();
        Activity to = AppLaunch.follow(dashboard);
        RecyclerView users = to.findViewById(R.id.recycler_users);
        // With no search text, the list must hold exactly that one participant.
        AppLaunch.waitUntil(() -> users.getChildCount() == 1);
        assertEquals("Bob Host", ((TextView) users.getChildAt(0).findViewById(R.id.txt_fullname)).getText().toString());
        users.getChildAt(0).performClick();
        Activity chat = AppLaunch.follow(to);
        assertEquals(bob.user.userId, chat.getIntent().getStringExtra("co.alreza.app.EXTRA_USER_ID"));
        assertTrue(AppLaunch.screen(chat).contains("#app_toolbar_title \"Bob Host\""));
        // the chat's first message, deleted while it is the only one: the delete reaches the backend
        send(chat, "See you there");
        AppLaunch.waitUntil(() -> !stored("See you there").getDirty());
        String id = stored("See you there").getId();
        ((RecyclerView) chat.findViewById(R.id.recycler_message)).getChildAt(0).performLongClick();
        choose(chat, chat.getString(R.string.delete));
        AppLaunch.waitUntil(() -> servers.backend.stored("messages", id).get("deleted").getAsBoolean());
    }

    @Test
    public void aGuestCannotSend() throws Exception {
        SignUpResponse bob = other("Bob Guestless");
        // A guest is saved directly, so no account is signed in.
        User.newGuest().save();
        Activity dashboard = AppLaunch.launch();
        messageTab(dashboard).findViewById(R.id.right_button).performClick();
        Activity to = AppLaunch.follow(dashboard);
        ((EditText) to.findViewById(R.id.edit_search_distance)).setText("guestless");
        RecyclerView users = to.findViewById(R.id.recycler_users);
        AppLaunch.waitUntil(() -> users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        Activity chat = AppLaunch.follow(to);
        send(chat, "hello");
        AppLaunch.idle();
        // The guest prompt is the latest dialog, and the message must not reach the local table.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.title_not_scrolling);
        assertEquals(chat.getString(R.string.guest_dialog_title), ((TextView) dialog).getText().toString());
        assertNull(stored("hello"));
    }

    @Test
    public void blockFromTheChatAndUnblockInSettings() throws Exception {
        SignUpResponse bob = other("Bob Blocked");
        Activity chat = chatWithBob(bob);
        // The toolbar's right button opens the menu that holds the block choice.
        chat.findViewById(R.id.app_toolbar_image_button_right).performClick();
        choose(chat, chat.getString(R.string.block));
        // Blocking shows the unblock button at once, before the upload.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_unblock).getVisibility());
        // serveUntil keeps the replacement backend answering until the block record is uploaded.
        AppLaunch.serveUntil(() -> !VDDbHelper.getBlockedUserDao().load(bob.user.userId).getDirty());
        // This message is sent while blocked, and is checked for at the end.
        write(bob, User.currentUser().userId, "Still there?", System.currentTimeMillis());

        ((View) dashboard.findViewById(R.id.img_profile).getParent()).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_setting, 0);
        Activity settings = AppLaunch.follow(dashboard);
        settings.findViewById(R.id.common_setting_blocked_users).performClick();
        Activity blocked = AppLaunch.follow(settings);
        assertEquals(BlockedUserActivity.class, blocked.getClass());
        RecyclerView list = blocked.findViewById(R.id.recyclerview);
        AppLaunch.waitUntil(() -> list.getChildCount() == 1);
        assertTrue(AppLaunch.screen(blocked).contains("\"Bob Blocked\""));
        list.getChildAt(0).findViewById(R.id.button_unblock).performClick();
        // The unblock is uploaded before the blocked flag and the emptied list are checked.
        AppLaunch.serveUntil(() -> !VDDbHelper.getBlockedUserDao().load(bob.user.userId).getDirty());
        assertFalse(VDDbHelper.getBlockedUserDao().load(bob.user.userId).getBlocked());
        AppLaunch.idle();
        assertEquals(0, list.getChildCount());
        // unblocked, Bob's messages come again; the one he sent while blocked, which would have come first, never does
        write(bob, User.currentUser().userId, "Welcome back?", System.currentTimeMillis());
        AppLaunch.waitUntil(() -> stored("Welcome back?") != null);
        assertNull(stored("Still there?"));
    }

    @Test
    public void deleteAConversationFromItsRow() throws Exception {
        SignUpResponse bob = other("Bob Deleted");
        User me = me("Ann Tidy");
        write(bob, me.userId, "Old news", System.currentTimeMillis());
        Activity dashboard = AppLaunch.launch();
        RecyclerView list = conversations(dashboard);
        // The row's delete button asks for confirmation, which the dialog's positive button gives.
        list.getChildAt(0).findViewById(R.id.row_conversation_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppLaunch.idle();
        // Deleting hides the conversation locally at once, and the upload follows.
        assertTrue(VDDbHelper.getConversationDao().load(bob.user.userId).getHidden());
        AppLaunch.serveUntil(() -> !VDDbHelper.getConversationDao().load(bob.user.userId).getDirty());
        // Asking the backend for this conversation's messages before now, 30 at a time, must
        // return none once the delete is uploaded.
        List<Message> left = new ArrayList<>(Server.vdServer.getConversationMessages(me.getToken(), bob.user.userId,
                System.currentTimeMillis(), 30).blockingGet().getMessages());
        assertEquals(0, left.size());
        // The empty view next to the list shows once no conversation remains visible.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.empty_view).getVisibility());
    }
}
