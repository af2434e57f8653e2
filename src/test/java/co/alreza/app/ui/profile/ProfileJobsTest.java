/*
 * Covers the profile screens reached through the dashboard's profile tab. These are another
 * rider's profile, editing one's own details, avatar, introduction, ability and achievements, the
 * common settings and the heart-rate zone screen. AppLaunch.freshProcess resets the app before and
 * after each test, while the replacement backend and S3 store persist for the class. Edits land
 * locally and are marked dirty. Tests return to the dashboard through back and then serve the
 * backend until the dirty flag clears or the stored data matches. Dialog fragments are found by
 * tag, and the toolbar menu is driven only after the main looper has been advanced.
 */
package co.alreza.app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.test.platform.app.InstrumentationRegistry;
import co.alreza.app.AppLaunch;
import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.dashboard.sensor.SensorActivity;
import co.alreza.app.ui.launch.LaunchActivity;
import co.alreza.app.ui.message.MessageActivity;
import co.alreza.app.ui.profile.commonsetting.CommonSettingActivity;
import co.alreza.app.ui.setting.heartratezone.HeartRateZoneActivity;
import co.alreza.app.ui.setting.heartratezone.HeartRateZoneInfoActivity;
import replacement.Replacements;

/** Profiles, editing one's profile, introduction and ability, achievements, settings, heart-rate zones. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static Replacements servers;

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
        // Random emails keep accounts distinct on the shared backend.
        return UUID.randomUUID() + "@example.com";
    }

    /**
     * Creates the account, then signs it in on the device and returns the saved user.
     */
    private static User me(String name) throws Exception {
        String email = email();
        AppLaunch.account(name, email, "secret");
        return AppLaunch.logIn(email, "secret");
    }

    /** The dashboard with its profile tab chosen. */
    private static Activity profileTab() {
        Activity dashboard = AppLaunch.launch();
        ((View) dashboard.findViewById(R.id.img_profile).getParent()).performClick();
        // Advancing the main looper by 100 ms lets delayed work from the tab switch run before the
        // toolbar menu or profile views are used.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return dashboard;
    }

    private static Activity settings(Activity dashboard) {
        ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_setting, 0);
        return AppLaunch.follow(dashboard);
    }

    /** Back on the dashboard: it was paused under the screen that closed, and resumes (its fragments too). */
    private static void back(Activity dashboard) {
        // Pause comes before resume, as for an activity being returned to. The idle then runs what
        // the resume posts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(dashboard);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dashboard);
        AppLaunch.idle();
    }

    /** Back on the dashboard, which starts the upload pass, until the user's changes are on the backend. */
    private static JsonObject uploaded(Activity dashboard) throws Exception {
        back(dashboard);
        // Polls until the current user is no longer dirty, serving backend requests meanwhile.
        AppLaunch.serveUntil(() -> !User.currentUser().dirty);
        return servers.backend.stored("users", User.currentUser().userId);
    }

    private static View dialog(Activity activity, String tag) {
        // Idling first lets a just-shown dialog fragment be committed. The decor view gives access
        // to the whole dialog layout.
        AppLaunch.idle();
        return ((DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag))
                .getDialog().getWindow().getDecorView();
    }

    /**
     * Sets the number picker and confirms. For weight, the tag passed is the dialog's title
     * string.
     */
    private static void pick(Activity activity, String tag, int value) {
        View picker = dialog(activity, tag);
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(value);
        picker.findViewById(R.id.ok_btn).performClick();
        AppLaunch.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherRidersProfileShowsTotalsAchievementsAndAMessageButton() throws Exception {
        SignUpResponse bob = AppLaunch.account("Bob Climber", email(), "secret");
        // The other rider's ride and achievement go straight to the backend, so the profile can
        // show them only by loading them from there.
        Workout ride = new Workout(UUID.randomUUID().toString());
        ride.setDistance(42.2);
        ride.setTotalAscent(850);
        ride.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createWorkouts(bob.token, Collections.singletonList(ride)).execute();
        Server.vdServer.addAchievements(bob.token, bob.user.userId, Collections.singletonList(
                new Achievement(UUID.randomUUID().toString(), bob.user.userId, "Alpe d'Huez", null, 3600, 1L, null, null))).execute();
        me("Ann Rider");
        AppLaunch.launch();
        // Opened as if from a comment, with only the user id in the intent, and built directly
        // rather than through a click.
        Intent fromComment = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("co.alreza.app.EXTRA_USER_ID", bob.user.userId);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, fromComment).setup().get();
        AppLaunch.waitUntil(() -> "Bob Climber".equals(text(profile, R.id.user_text)));
        // Totals are checked by prefix, which leaves the unit suffix open.
        assertTrue(text(profile, R.id.distance_text).startsWith("42.2"));
        assertTrue(text(profile, R.id.ascent_text).startsWith("850"));
        assertTrue(AppLaunch.screen(profile).contains("\"Alpe d'Huez\""));
        // The add-achievement label is hidden on someone else's profile.
        assertEquals(View.GONE, profile.findViewById(R.id.add_achievement_label).getVisibility());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_message, 0);
        Activity chat = AppLaunch.follow(profile);
        assertEquals(MessageActivity.class, chat.getClass());
        // Opening the chat leaves a local record of the other rider, with their name.
        assertEquals("Bob Climber", VDDbHelper.getSimpleUserDao().load(bob.user.userId).getFullName());
    }

    @Test
    public void aProfileThatCannotBeLoadedShowsTheErrorAndCloses() throws Exception {
        me("Ann Rider");
        AppLaunch.launch();
        Intent fromComment = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("co.alreza.app.EXTRA_USER_ID", "no-such-rider");
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, fromComment).setup().get();
        AppLaunch.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Confirming the error dialog finishes the profile screen.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aProfileWithoutANameIsNotSaved() throws Exception {
        me("Ann Rider");
        Activity dashboard = profileTab();
        dashboard.findViewById(R.id.user_text).performClick();
        Activity edit = AppLaunch.follow(dashboard);
        ((EditText) edit.findViewById(R.id.name_editText)).setText("   ");
        ((EditProfileActivity) edit).onSaveButtonClick(null);
        AppLaunch.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!edit.isFinishing());
        assertEquals("Ann Rider", User.currentUser().fullName);
        assertTrue(!User.currentUser().dirty);
    }

    @Test
    public void editProfileUploadsTheAvatarAndTheDetails() throws Exception {
        User me = me("Ann Rider");
        Activity dashboard = profileTab();
        dashboard.findViewById(R.id.user_text).performClick();
        Activity edit = AppLaunch.follow(dashboard);
        ((EditText) edit.findViewById(R.id.name_editText)).setText("Ann Sprinter");
        // One tap sets the gender. The birthday dialog is then confirmed unchanged, so it keeps
        // its default, checked below as 27 years before today.
        edit.findViewById(R.id.gender_textView).performClick();
        edit.findViewById(R.id.birthday_textView).performClick();
        dialog(edit, "date_picker").findViewById(R.id.ok_btn).performClick();
        edit.findViewById(R.id.weight_textView).performClick();
        // A value of 64 must show as "64 kg".
        pick(edit, edit.getString(R.string.dialog_title_weight), 64);
        assertEquals("64 kg", text(edit, R.id.weight_textView));

        // the phone has a gallery, and the app may read it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A resolver for the gallery pick intent, so the app finds an activity to pick from.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        edit.findViewById(R.id.avatar_imageView).performClick();
        // The pick result hands back a content URI. The app then starts a crop, and the test fills
        // that crop's EXTRA_OUTPUT file itself.
        ShadowActivity.IntentForResult pickRequest = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pickRequest.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            // Five bytes, whose length the stored object is checked against.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        ((EditProfileActivity) edit).onSaveButtonClick(null);
        // Saving finishes the screen before any upload completes.
        assertTrue(edit.isFinishing());

        String avatars = "user/" + me.userId + "/avatar/";
        // Waits until the backend user has an avatar id and the local user is clean, so both the
        // avatar and the details have gone up.
        AppLaunch.serveUntil(() -> servers.backend.stored("users", me.userId).has("avatarId") && !User.currentUser().dirty);
        JsonObject stored = servers.backend.stored("users", me.userId);
        assertEquals("Ann Sprinter", stored.get("fullName").getAsString());
        assertEquals(64, stored.get("weight").getAsInt());
        assertEquals(new DateTime().minusYears(27).toString("yyyy/MM/dd"), User.currentUser().birthday.toString("yyyy/MM/dd"));
        // The object key is user/<id>/avatar/<avatarId>.
        String key = avatars + stored.get("avatarId").getAsString();
        // The stored object must hold exactly the five bytes written.
        assertEquals(5, servers.s3.object("alreza-images", key).data.length);
    }

    @Test
    public void aHeightJustUnderSixFeetShowsAsSixFeetInImperialUnits() throws Exception {
        String email = email();
        SignUpResponse ann = AppLaunch.account("Ann Rider", email, "secret");
        // 182.8 cm is 71.97 inches. Rounding the total before splitting gives 6 ft 0 in, whereas
        // rounding only the inch part would give 5 ft 12 in.
        ann.user.height = 182.8f; // entered on her other phone
        // Set on the backend before login, so the height reaches the device only with the
        // signed-in user.
        Server.vdServer.updateUser(ann.user.userId, ann.token, ann.user).execute();
        AppLaunch.logIn(email, "secret");
        Activity dashboard = profileTab();
        Activity settings = settings(dashboard);
        settings.findViewById(R.id.common_setting_units).performClick();
        AppLaunch.idle();
        // One tap from the starting setting switches to imperial, as the mile suffix shows.
        assertTrue(text(dashboard, R.id.distance_text).endsWith(" mi"));
        back(dashboard);
        dashboard.findViewById(R.id.user_text).performClick();
        Activity edit = AppLaunch.follow(dashboard);
        assertEquals("6 ft 0 in", text(edit, R.id.height_textView));
    }

    @Test
    public void aBirthdaySavedInEditProfileSetsTheMaximumHeartRate() throws Exception {
        me("Ann Rider");
        Activity dashboard = profileTab();
        dashboard.findViewById(R.id.user_text).performClick();
        Activity edit = AppLaunch.follow(dashboard);
        edit.findViewById(R.id.gender_textView).performClick();
        // A single tap on gender gives Male, which the maximum heart rate below depends on.
        assertEquals("Male", text(edit, R.id.gender_textView));
        edit.findViewById(R.id.birthday_textView).performClick();
        View dates = dialog(edit, "date_picker");
        DateTime fortyYearsAgo = new DateTime().minusYears(40);
        ((DatePicker) dates.findViewById(R.id.dialog_date_time_picker)).updateDate(
                fortyYearsAgo.getYear(), fortyYearsAgo.getMonthOfYear() - 1, fortyYearsAgo.getDayOfMonth());
        dates.findViewById(R.id.ok_btn).performClick();
        ((EditProfileActivity) edit).onSaveButtonClick(null);
        assertTrue(edit.isFinishing());
        back(dashboard);
        Activity settings = settings(dashboard);
        settings.findViewById(R.id.common_setting_heart_rate).performClick();
        Activity zones = AppLaunch.follow(settings);
        // a man of 40: 202 - 40 * 0.55
        assertEquals("180", text(zones, R.id.max_heart_rate_text_view));
    }

    @Test
    public void introductionAndAbilityAreSavedAndUploaded() throws Exception {
        me("Ann Rider");
        Activity dashboard = profileTab();
        dashboard.findViewById(R.id.edit_introduction_view).performClick();
        Activity intro = AppLaunch.follow(dashboard);
        ((EditText) intro.findViewById(R.id.edittext_introduction)).setText("Climbs before breakfast");
        // One press of the plus button is expected to raise endurance to 6.
        intro.findViewById(R.id.button_endurance_plus).performClick();
        intro.findViewById(R.id.app_toolbar_button_right).performClick();
        assertTrue(intro.isFinishing());
        // Returns to the dashboard and waits for the upload before reading the stored user.
        JsonObject stored = uploaded(dashboard);
        assertEquals("Climbs before breakfast", stored.get("introduction").getAsString());
        assertEquals(6, stored.get("enduranceLevel").getAsInt());
    }

    @Test
    public void achievementsAreAddedEditedAndDeleted() throws Exception {
        User me = me("Ann Rider");
        SignUpResponse bob = AppLaunch.account("Bob Looker", email(), "secret");
        Activity dashboard = profileTab();
        dashboard.findViewById(R.id.add_achievement_label).performClick();
        Activity add = AppLaunch.follow(dashboard);
        // The save button starts invisible on an empty form.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.app_toolbar_button_right).getVisibility());
        ((EditText) add.findViewById(R.id.edittext_description)).setText("Tour of Flanders");
        add.findViewById(R.id.textview_duration).performClick();
        // The duration dialog is shown with an empty tag.
        View duration = dialog(add, "");
        ((NumberPicker) duration.findViewById(R.id.left_picker)).setValue(6);
        duration.findViewById(R.id.ok_btn).performClick();
        add.findViewById(R.id.app_toolbar_button_right).performClick();
        Achievement saved = VDDbHelper.getAchievementDao().loadAll().get(0);
        assertEquals(6 * 3600, (int) saved.getFinishedTime());
        back(dashboard);
        // The upload is checked through another account's view of the user, which must list one
        // achievement, and the local row must be clean.
        AppLaunch.serveUntil(() -> Server.vdServer.getUser(me.userId, bob.token).execute().body().achievements.size() == 1
                && !VDDbHelper.getAchievementDao().load(saved.getId()).getDirty());
        assertTrue(AppLaunch.screen(dashboard).contains("\"Tour of Flanders\""));

        RecyclerView list = dashboard.findViewById(R.id.achievement_list);
        list.getChildAt(0).performClick();
        Activity edit = AppLaunch.follow(dashboard);
        // Tapping the row passes the achievement's id under INTENT_EXTRA_ACHIEVEMENT_ID.
        assertEquals(saved.getId(), edit.getIntent().getStringExtra("INTENT_EXTRA_ACHIEVEMENT_ID"));
        ((EditText) edit.findViewById(R.id.edittext_description)).setText("Ronde van Vlaanderen");
        edit.findViewById(R.id.app_toolbar_button_right).performClick();
        back(dashboard);
        // The edit keeps the same achievement, still at index 0 on the backend, now with the new
        // title.
        AppLaunch.serveUntil(() -> "Ronde van Vlaanderen".equals(Server.vdServer.getUser(me.userId, bob.token).execute().body().achievements.get(0).getTitle())
                && !VDDbHelper.getAchievementDao().load(saved.getId()).getDirty());

        list.getChildAt(0).performClick();
        Activity delete = AppLaunch.follow(dashboard);
        ((EditAchievementActivity) delete).onDeleteAchievementClick(null);
        back(dashboard);
        // Deleting marks the backend achievement deleted, and it stays at index 0.
        AppLaunch.serveUntil(() -> Boolean.TRUE.equals(Server.vdServer.getUser(me.userId, bob.token).execute().body().achievements.get(0).getDeleted()));
    }

    @Test
    public void ownTotalsFollowTheUnitsSettingWhichAlsoOpensSensorsAndLogsOut() throws Exception {
        String email = email();
        SignUpResponse ann = AppLaunch.account("Ann Rider", email, "secret");
        Workout ride = new Workout(UUID.randomUUID().toString());
        ride.setDistance(42.2);
        ride.setTotalAscent(850);
        ride.setDuration(5400);
        ride.setCalories(900);
        ride.setDeleted(false);
        ride.setEndDateTime(new DateTime());
        ride.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createWorkouts(ann.token, Collections.singletonList(ride)).execute();
        AppLaunch.logIn(email, "secret");
        Activity dashboard = profileTab();
        // The ride arrives by sync after login, and 42.2 km shows in metric first.
        AppLaunch.waitUntil(() -> "42.2 km".equals(text(dashboard, R.id.distance_text)));
        Activity settings = settings(dashboard);
        assertEquals(CommonSettingActivity.class, settings.getClass());
        TextView units = settings.findViewById(R.id.common_setting_units).findViewById(R.id.right_text_view);
        assertEquals("2.0.0.5", ((TextView) settings.findViewById(R.id.common_setting_version).findViewById(R.id.right_text_view)).getText().toString());
        String metric = units.getText().toString();
        settings.findViewById(R.id.common_setting_units).performClick();
        AppLaunch.idle();
        // 42.2 km / 1.609 = 26.2 mi and 850 m * 3.281 = 2,789 ft, shown on the dashboard still
        // under the settings screen.
        assertEquals("26.2 mi", text(dashboard, R.id.distance_text));
        assertEquals("2,789 ft", text(dashboard, R.id.ascent_text));
        String imperial = units.getText().toString();
        // The units row cycles through three settings and is back at the first after the third
        // tap. The set check proves the three labels differ.
        settings.findViewById(R.id.common_setting_units).performClick();
        String auto = units.getText().toString();
        settings.findViewById(R.id.common_setting_units).performClick();
        assertEquals(metric, units.getText().toString());
        assertEquals(3, new java.util.HashSet<>(java.util.Arrays.asList(metric, imperial, auto)).size());

        settings.findViewById(R.id.common_setting_sensors).performClick();
        // The sensors row starts the sensor screen.
        assertEquals(SensorActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A signed-in user gets no login row. The sync row, once confirmed, clears the user and
        // opens the welcome screen.
        assertEquals(View.GONE, settings.findViewById(R.id.common_setting_login).getVisibility());
        settings.findViewById(R.id.common_setting_sync).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppLaunch.serveUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertNull(User.currentUser());
        assertEquals(LaunchActivity.class, AppLaunch.follow(settings).getClass());
    }

    @Test
    public void aGuestsSettingsOfferTheLoginRow() throws Exception {
        User.newGuest().save();
        Activity settings = settings(profileTab());
        // For a guest it is the other way round: no sync row, and the login row leads to the
        // welcome screen.
        assertEquals(View.GONE, settings.findViewById(R.id.common_setting_sync).getVisibility());
        settings.findViewById(R.id.common_setting_login).performClick();
        assertEquals(LaunchActivity.class, AppLaunch.follow(settings).getClass());
    }

    @Test
    public void aNumberPickerOpenWhenTheScreenTurnsClosesAndOpensAgain() throws Exception {
        me("Ann Rider");
        Activity dashboard = profileTab();
        Activity settings = settings(dashboard);
        settings.findViewById(R.id.common_setting_heart_rate).performClick();
        Activity zones = AppLaunch.follow(settings);
        ((HeartRateZoneActivity) zones).onHeartRateZoneEditClick(null);
        AppLaunch.idle();
        // rotate returns the recreated activity. The picker left open before rotation is gone and
        // must be opened again.
        zones = AppLaunch.rotate(zones);
        assertNull(((AppCompatActivity) zones).getSupportFragmentManager().findFragmentByTag("picker_dialog"));
        ((HeartRateZoneActivity) zones).onHeartRateZoneEditClick(null);
        // After rotation the picker still sets the maximum.
        pick(zones, "picker_dialog", 190);
        assertEquals("190", text(zones, R.id.max_heart_rate_text_view));

        dashboard.findViewById(R.id.add_achievement_label).performClick();
        Activity add = AppLaunch.follow(dashboard);
        add.findViewById(R.id.textview_duration).performClick();
        AppLaunch.idle();
        add = AppLaunch.rotate(add);
        // The duration dialog, tagged with the empty string, is likewise gone after rotation.
        assertNull(((AppCompatActivity) add).getSupportFragmentManager().findFragmentByTag(""));
        add.findViewById(R.id.textview_duration).performClick();
        View duration = dialog(add, "");
        ((NumberPicker) duration.findViewById(R.id.left_picker)).setValue(6);
        duration.findViewById(R.id.ok_btn).performClick();
        // Six hours shows with the number first.
        assertTrue(text(add, R.id.textview_duration).startsWith("6 "));
    }

    @Test
    public void heartRateZonesFollowTheMaximum() throws Exception {
        me("Ann Rider");
        Activity settings = settings(profileTab());
        settings.findViewById(R.id.common_setting_heart_rate).performClick();
        Activity zones = AppLaunch.follow(settings);
        assertEquals(HeartRateZoneActivity.class, zones.getClass());
        // 185 is the maximum expected for a new account before any edit.
        assertEquals("185", text(zones, R.id.max_heart_rate_text_view));
        ((HeartRateZoneActivity) zones).onHeartRateZoneEditClick(null);
        pick(zones, "picker_dialog", 190);
        assertEquals("190", text(zones, R.id.max_heart_rate_text_view));
        // With a maximum of 190, the zone bounds are 95, 124, 146, 167 and 181. These are 50, 65,
        // 77, 88 and 95 percent of 190, rounded.
        assertTrue(text(zones, R.id.zone5_text_view).startsWith("181-190 "));
        assertTrue(text(zones, R.id.zone4_text_view).startsWith("167-181 "));
        assertTrue(text(zones, R.id.zone3_text_view).startsWith("146-167 "));
        assertTrue(text(zones, R.id.zone2_text_view).startsWith("124-146 "));
        assertTrue(text(zones, R.id.zone1_text_view).startsWith("95-124 "));
        // The new maximum is saved on the user and marked dirty for upload.
        assertEquals(190, (int) User.currentUser().getMaxHeartRate());
        assertTrue(User.currentUser().dirty);
        ((HeartRateZoneActivity) zones).onWhatIsHeartRateZoneClick(null);
        // The info link opens the zone explanation screen.
        assertEquals(HeartRateZoneInfoActivity.class, AppLaunch.follow(zones).getClass());
    }
}
