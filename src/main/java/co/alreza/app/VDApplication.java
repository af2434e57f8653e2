/*
 * Process-wide entry point that boots the app's singletons, then exposes shared state through
 * static fields. onCreate stores the instance first, then initialises storage, networking,
 * Bluetooth, location and the websocket. After that it starts the Google API client, registers
 * broadcast receivers and activity tracking, enables Crashlytics, and finally initialises Maps.
 * Other classes read the static fields directly: appInForeground is written by VDLifecycleObserver
 * and currentActivity by the activity callbacks. Once Fabric reports success, the
 * uncaught-exception handler is wrapped so that an UncaughtExceptionEvent is posted before the
 * previous handler runs.
 */
package co.alreza.app;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import co.alreza.VDLifecycleObserver;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.NetworkStateReceiver;
import co.alreza.app.common.utils.NotificationClickReceiver;
import co.alreza.app.common.utils.gson.AnnotationExclusionStrategy;
import co.alreza.app.model.enumtype.Gender;
import co.alreza.app.model.event.UncaughtExceptionEvent;
import co.alreza.app.model.jsonconverter.DateTimeJsonConverter;
import co.alreza.app.model.jsonconverter.GenderJsonConverter;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationCallback;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class VDApplication extends Application implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	public static boolean appInForeground;
	public static Gson gson;
	/**
	 * Holds the activity that is currently resumed, or null between one activity's pause and the
	 * next one's resume, so readers must handle null.
	 */
	public static Activity currentActivity;
	public static GoogleApiClient googleApiClient;
	/**
	 * Null until onCreate runs. Static initialisers elsewhere, such as
	 * AddReadMoreHandler.readMoreSuffix and Const.routeSnapshotPrefix, call getInstance(), so
	 * those classes must not load before onCreate.
	 */
	private static VDApplication instance;

	/**
	 * Captured only when Fabric initialisation succeeds, which is also the only time
	 * uncaughtHandler is installed. That means the handler never runs with this field still null.
	 */
	private static Thread.UncaughtExceptionHandler defaultUncaughtHandler;
	private static Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable throwable) {
			// The event is posted before delegating, so that subscribers get a chance to react
			// before the previous handler takes over the crash.
			EventBus.getDefault().post(new UncaughtExceptionEvent());
			defaultUncaughtHandler.uncaughtException(thread, throwable);
		}
	};

	public static VDApplication getInstance() {
		return instance;
	}

	public static GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before every other step, because the code they reach may call getInstance().
		instance = this;

		initCoreServices();
		FacebookSdk.sdkInitialize(getApplicationContext());
		initGoogleApiClient();
		registerNetworkReceiver();
		registerActivityCallbacks();
		registerNotificationReceiver();
		initCrashlytics();
		MapsInitializer.initialize(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes from secondary dex files are loadable by the time
		// initialisation starts.
		MultiDex.install(this);
	}

	private void initCoreServices() {
		// Gson is created first, so the static gson field is non-null before any later step of the
		// boot runs.
		initGson();
		Preferences.initialize(this);
		Server.init(this);
		VDDbHelper.initialize(this);

		initBluetooth();
		VDLocationManager.init();
		initWebSocket();

		SyncService.startDownloadDefaultTripPhoto("trip-default");
		// ProcessLifecycleOwner reports resume and pause for the app as a whole, not per activity,
		// so the observer sees one transition when the app as a whole comes to or leaves the
		// foreground.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new VDLifecycleObserver());
	}

	private void initBluetooth() {
		BTCore.init(this);
		// Sensor readiness is scheduled only after BTCore.init has run on this context.
		SpeedCadenceSensor.scheduleDeviceReady();
		HeartRateSensor.scheduleDeviceReady();
	}

	private void initGson() {
		// Joda DateTime and Gender get custom converters, and AnnotationExclusionStrategy decides
		// which fields are left out of serialisation.
		gson = new GsonBuilder()
				.registerTypeAdapter(DateTime.class, new DateTimeJsonConverter())
				.registerTypeAdapter(Gender.class, new GenderJsonConverter())
				.setExclusionStrategies(new AnnotationExclusionStrategy())
				.create();
	}

	/**
	 * The connection callbacks are intentionally empty, so no code here reacts to a suspended or
	 * failed client connection.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	private void initGoogleApiClient() {
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addApi(LocationServices.API)
				.build();
		// The connection starts immediately and completes asynchronously, so callers of
		// getGoogleApiClient() may receive a client that is not yet connected.
		googleApiClient.connect();
	}

	private void initWebSocket() {
		WebSocketManager.getWebSocketManager().init();
	}

	private void initCrashlytics() {
		Crashlytics crashlyticsKit = new Crashlytics.Builder()
				.core(new CrashlyticsCore.Builder().disabled(false).build())
				.build();

		final Fabric fabric = new Fabric.Builder(this)
				.kits(crashlyticsKit)
				.initializationCallback(new InitializationCallback<Fabric>() {
					@Override
					public void success(Fabric fabric) {
						defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
						// The swap happens inside the success callback, so the handler in place
						// after Fabric has initialised is the one that gets wrapped and called
						// last.
						Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
					}

					@Override
					public void failure(Exception e) {
					}
				})
				.build();
		Fabric.with(fabric);
	}

	private void registerNetworkReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered on the application, so it stays active for the life of the
		// process and is never unregistered.
		registerReceiver(new NetworkStateReceiver(), intentFilter);
	}

	private void registerActivityCallbacks() {
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// An activity's pause is reported before the next activity's resume, so clearing
				// the field here does not erase the activity that follows.
				currentActivity = null;
			}

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	private void registerNotificationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with this exact action string reach NotificationClickReceiver.
		intentFilter.addAction("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
		registerReceiver(new NotificationClickReceiver(), intentFilter);
	}
}
