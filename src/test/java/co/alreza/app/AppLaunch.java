package co.alreza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import org.greenrobot.eventbus.EventBus;

import co.alreza.app.common.Preferences;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.request.SignUpRequest;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.EntryActivity;
import co.alreza.app.ui.login.LoginInteractor;
import co.alreza.app.ui.signup.SignUpInteractor;
import replacement.Replacements;

/**
 * The app's start in its host, shared by the start command and the tests: the replacement servers
 * run on loopback and the system properties point the app at them before Robolectric creates
 * VDApplication from the manifest; the host creates the manifest's content providers, as a device does at
 * process start (Robolectric creates them only on first use); then the launcher activity starts as a user's
 * tap would start it, and each activity it starts in turn is started too.
 */
public final class AppLaunch {

    private static Replacements replacements;

    private AppLaunch() {
    }

    /** Starts the replacements once per run; call it from a @BeforeClass, before the app is created. */
    public static synchronized Replacements replacements() throws Exception {
        if (replacements == null) {
            replacements = Replacements.start();
        }
        return replacements;
    }

    /** Launches EntryActivity with the launcher intent and returns the activity in front. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EntryActivity.class);
        return follow(show(Robolectric.buildActivity(EntryActivity.class, launcher)));
    }

    private static Application hosted;
    /** The activities launch() and follow() started in this application, in order; the last is in front. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /**
     * The host's part of a process start, once for each application: each content provider the manifest declares
     * is created before any activity. A new process also starts with the lifecycle library's process-wide state
     * unset, which Robolectric keeps from an earlier test's application.
     */
    private static void host() {
        Application app = RuntimeEnvironment.getApplication();
        if (hosted == app) {
            return;
        }
        hosted = app;
        shown.clear();
        try {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            Object owner = ProcessLifecycleOwner.get();
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                Field field = owner.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(owner, name.endsWith("Counter") ? 0 : true);
            }
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(ActivityController<? extends Activity> activity) {
        host();
        shown.add(activity.setup());
        return activity.get();
    }

    /**
     * Sends the app to the background, as the home button does: each activity the start showed pauses and stops;
     * the process lifecycle reports the pause after its 700 ms delay.
     */
    public static void background() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).pause().stop();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Brings the app back to the front after background(): the activity in front restarts and resumes. */
    public static void foreground() {
        shown.get(shown.size() - 1).restart().resume();
        idle();
    }

    /** Turns the device with the given shown activity in front: the activity is recreated; returns the new one. */
    public static Activity rotate(Activity activity) {
        for (ActivityController<?> shownActivity : shown) {
            if (shownActivity.get() == activity) {
                shownActivity.recreate();
                idle();
                return shownActivity.get();
            }
        }
        throw new IllegalStateException(activity + " was not shown by the start");
    }

    /** Starts, one after the other, the activities that the given one started; returns the last. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = show(Robolectric.buildActivity(type, next));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Creates an account on the backend replacement and signs it in through the app's own
     * SignUpInteractor, as the sign-up screen does; returns the stored user.
     */
    public static User signUp(String name, String email, String password) throws Exception {
        new SignUpInteractor(new SignUpInteractor.OnSignUpFinishedListener() {
            @Override
            public void onSignUpSuccess() {
            }

            @Override
            public void onNetworkError() {
                throw new AssertionError("sign-up: network error");
            }

            @Override
            public void onUserExists() {
                throw new AssertionError("sign-up: " + email + " exists");
            }
        }).signUp(name, password, email);
        // The user an earlier test signed in can still be cached, so the wait is for this email.
        waitUntil(() -> User.currentUser() != null && email.equals(User.currentUser().email));
        return User.currentUser();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** What the screen shows: each visible view with an id or a text, indented by depth. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** What the dialog in front shows, as screen() writes it; null when no dialog is showing. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        describe(dialog.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static Application servicesOf;

    /**
     * Delivers each service intent started so far to its service, as the system does: one instance per
     * service class, created on first use; an IntentService handles its intents on its own worker thread.
     * Call it again (in waitUntil) when services start others.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void runServices() throws Exception {
        if (servicesOf != RuntimeEnvironment.getApplication()) {
            services.clear();
            servicesOf = RuntimeEnvironment.getApplication();
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                services.put(name, service);
            }
            service.withIntent(next).startCommand(0, 1);
        }
    }

    /** Delivers started services and runs the main looper until the condition holds, at most 30 s (a sync pass takes a while). */
    public static void serveUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            runServices();
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reconnects the web socket as a process start with the stored user does (sign-up itself does not reconnect it),
     * so the socket carries that user's token; waits until it is open.
     */
    public static void reconnectSocket() throws Exception {
        WebSocketManager socket = WebSocketManager.getWebSocketManager();
        socket.closeSocket();
        waitUntil(() -> {
            socket.connectWebSocket();
            return socket.isOpen();
        });
    }

    /** An account signed up on the backend from elsewhere (another rider's phone); the app does not store it. */
    public static SignUpResponse account(String name, String email, String password) throws Exception {
        return Server.vdServer.signUp(new SignUpRequest(name, password, email)).execute().body();
    }

    /**
     * Signs an existing account in through the app's own LoginInteractor, as the login screen does
     * (the web socket reconnects with the account's token); returns the stored user.
     */
    public static User logIn(String email, String password) throws Exception {
        new LoginInteractor(new LoginInteractor.OnLoginFinishedListener() {
            @Override
            public void onAccountNotFound() {
                throw new AssertionError("log-in: no account " + email);
            }

            @Override
            public void onNetworkError() {
                throw new AssertionError("log-in: network error");
            }

            @Override
            public void onServerError() {
                throw new AssertionError("log-in: server error");
            }

            @Override
            public void onLoginSuccess() {
            }
        }).login(email, password);
        waitUntil(() -> User.currentUser() != null && email.equals(User.currentUser().email));
        return User.currentUser();
    }

    /**
     * Robolectric makes a new application for each test but keeps static state; this drops what
     * earlier tests left there, as a new process starts without it: the activities and fragments
     * still registered on the EventBus (the host never destroyed them), the web socket they left
     * open, and the user Preferences keeps in memory. Call it first (from a @Before).
     */
    @SuppressWarnings("unchecked")
    public static void freshProcess() throws Exception {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (s instanceof Activity || s instanceof android.support.v4.app.Fragment) {
                EventBus.getDefault().unregister(s);
            }
        }
        WebSocketManager.getWebSocketManager().closeSocket();
        Preferences.clearAll();
    }

    /**
     * The JVM's one EventBus outlives each test's main looper: a main-thread post still pending when an
     * earlier test ended leaves its poster marked active with nothing to run it, so events posted from
     * worker threads would wait forever. Drops the stale posts and the mark; call it from a @Before
     * with freshProcess.
     */
    public static void freshMainThreadPoster() throws Exception {
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Object poster = field.get(EventBus.getDefault());
        synchronized (poster) {
            Field queue = poster.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            java.lang.reflect.Method poll = queue.getType().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue.get(poster)) != null) {
                // dropped
            }
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster, false);
        }
    }
}
