/*
 * Shows a user's profile screen (name, avatar, background, bike model, introduction, ability view,
 * distance and ascent totals, achievements), reading every value from a ProfileInteractor chosen
 * by whether the user id argument belongs to the current user. onCreateView inflates and binds the
 * views. onActivityCreated then builds the interactor, toolbar, ability controller, click
 * listeners and read-more handler, all of which refreshProfile uses. The own profile reads local
 * data, refreshes on each resume and on EventBus workout and achievement events. Another user's
 * profile loads asynchronously behind a loading dialog and fills the screen from the listener
 * callback. Edit actions and settings appear only on the own profile; messaging appears only on
 * others'.
 */
package co.alreza.app.ui.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.AddReadMoreHandler;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.adapter.AchievementAdapter;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.event.AchievementUpdateEvent;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.span.SettingEditImageSpan;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.message.MessageActivity;
import co.alreza.app.ui.profile.commonsetting.CommonSettingActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed as the flags argument of setSpan when the pencil icon is attached to the name in
     * updateName.
     */
    private static final int ID_SPAN = 17;
    private String userId;
    private ProfileInteractor interactor;
    private ImageView backgroundView;
    private TextView nameText;
    private TextView distanceText;
    private TextView ascentText;
    private TextView bikeModelText;
    private TextView introText;
    /**
     * Cached by updateDistance and set to 0 when there is no summary; updateDistanceText and
     * updateAscentText format these cached values, so they show stale numbers unless
     * updateDistance runs first.
     */
    private double distance;
    private double ascent;
    private RecyclerView achievementList;
    private View rootView;
    private LoadingDialog loadingDialog;
    private AvatarImageView avatarView;
    private AddReadMoreHandler readMoreHandler;
    private AbilityViewController abilityController;

    /**
     * The id is stored under the same key that initInteractor reads back, so the fragment can be
     * rebuilt from its arguments alone.
     */
    public static ProfileFragment newInstance(String userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("co.alreza.app.EXTRA_USER_ID", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the own profile registers for events, so this runs only there; it recomputes the totals
     * and redraws just the two number fields rather than the whole profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkoutUpdate(WorkoutUpdateEvent event) {
        updateDistance();
        updateDistanceText();
        updateAscentText();
    }

    /**
     * Rebuilds the achievement adapter from a fresh interactor query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAchievementUpdate(AchievementUpdateEvent event) {
        updateAchievements();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Runs on every return to the screen, so changes made in the edit screens opened from here
     * show up; the null check skips the refresh while no user is available yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (interactor.getUser() != null) {
            updateDistance();
            updateAchievements();
            refreshProfile();
        }
    }

    /**
     * initInteractor must run first because it sets userId, which isSelfProfile dereferences in
     * setupClickListeners and in the EventBus check below.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInteractor();
        initToolbar();
        setHasOptionsMenu(true);
        initAbilityView();
        setupClickListeners();
        readMoreHandler = new AddReadMoreHandler(getContext());
        if (isSelfProfile()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * getArguments() must be non-null; a missing id falls back to "", which isSelfProfile then
     * compares against the current user's id.
     */
    private void initInteractor() {
        userId = getArguments().getString("co.alreza.app.EXTRA_USER_ID", "");
        if (isSelfProfile()) {
            interactor = new SelfProfileInteractor(userId, null);
        } else {
            // onDataReady repeats the same refresh that onResume does, then hides the loading
            // dialog.
            interactor = new OtherUserProfileInteractor(userId, new ProfileInteractor.OnDataReadyListener() {
                @Override
                public void onDataReady() {
                    updateDistance();
                    updateAchievements();
                    refreshProfile();
                    setLoading(false);
                }

                @Override
                public void onDataError() {
                    // On failure the dialog is hidden and an action dialog is shown whose button
                    // closes the host activity.
                    setLoading(false);
                    ActivityUtils.showActionDialog(getActivity(), view -> getActivity().finish());
                }
            });
            // The dialog is shown before load() so that the listener callbacks have something to
            // hide.
            setLoading(true);
            interactor.load();
        }
    }

    private void initAbilityView() {
        View abilityView = rootView.findViewById(R.id.ability_view);
        abilityController = new AbilityViewController(abilityView);
        abilityController.initialize();
    }

    /**
     * Registration happens only for the own profile, so the unregister call is guarded to match.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Both items come from one menu resource, and the one that does not apply to this profile is
     * hidden.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        if (isSelfProfile()) {
            menu.findItem(R.id.menu_item_message).setVisible(false);
        } else {
            menu.findItem(R.id.menu_item_setting).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_setting: {
                openSettings();
            }
            break;
            // The user's id, avatar, name and update time are copied from the interactor's user so
            // the messaging screen has a local record to work from.
            case R.id.menu_item_message: {
                // Create SimpleUser if there isn't one in the database.
                SimpleUser user = VDDbHelper.getSimpleUserDao().load(userId);
                if (user == null) {
                    user = new SimpleUser();
                    user.setUserId(interactor.getUser().userId);
                    user.setAvatarId(interactor.getUser().avatarId);
                    user.setFullName(interactor.getUser().fullName);
                    user.setUpdatedAt(interactor.getUser().updatedAt);
                    user.save();
                }
                openMessages();
            }
            break;
            default:
                break;
        }
        // Both handled cases still fall through to the superclass result rather than returning
        // true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is blanked so the action bar shows no text; the cast requires the host to be an
     * AppCompatActivity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * Called from onCreateView, so every view field is set before onActivityCreated and onResume
     * use them.
     */
    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.user_text);
        distanceText = (TextView) rootView.findViewById(R.id.distance_text);
        ascentText = (TextView) rootView.findViewById(R.id.ascent_text);
        bikeModelText = (TextView) rootView.findViewById(R.id.textview_bike_model);
        avatarView = (AvatarImageView) rootView.findViewById(R.id.image_view_avatar);
        backgroundView = (ImageView) rootView.findViewById(R.id.background_view);
        introText = (TextView) rootView.findViewById(R.id.textview_introduction);
        achievementList = (RecyclerView) rootView.findViewById(R.id.achievement_list);
    }

    /**
     * Each getWorkoutSummary call rebuilds the summary; for the own profile that means a fresh
     * database sum per call, so this line queries twice.
     */
    private void updateDistance() {
        distance = interactor.getWorkoutSummary() == null ? 0 : interactor.getWorkoutSummary().getDistance();
        ascent = interactor.getWorkoutSummary() == null ? 0 : interactor.getWorkoutSummary().getAscent();
    }

    /**
     * An empty list hides the list container and shows the achievement_view placeholder; a
     * non-empty one does the reverse. A new adapter and layout manager are created on every call.
     */
    private void updateAchievements() {
        // This local shadows the RecyclerView field of the same name, which is why the view is
        // reached through this. below.
        List<Achievement> achievementList = interactor.getAchievements();
        if (achievementList.size() == 0) {
            rootView.findViewById(R.id.achievement_list_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.achievement_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.achievement_list_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.achievement_view).setVisibility(View.GONE);
        }
        // Tapping an item opens the editor only on the own profile; other users' lists get a null
        // listener.
        AchievementAdapter.OnItemClickListener onItemClickListener = isSelfProfile() ? position -> {
            openEditAchievement(achievementList.get(position).getId());
        } : null;
        AchievementAdapter adapter = new AchievementAdapter(getContext(), achievementList, onItemClickListener);
        this.achievementList.setAdapter(adapter);
        // Vertical scrolling is turned off so the list does not scroll on its own inside the
        // screen.
        this.achievementList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * Every step reads interactor.getUser(), so callers must first ensure a user exists, and call
     * updateDistance before it so the number fields are current.
     */
    private void refreshProfile() {
        loadBackground();
        updateName();
        updateBikeModel();
        loadAvatar();
        updateDistanceText();
        updateAscentText();
        updateIntroduction();
        abilityController.bindUser(interactor.getUser());
    }

    /**
     * On the own profile a space is appended and the pencil image span covers that last character;
     * for "Ana" the text becomes "Ana " with the span over index 3 to 4.
     */
    private void updateName() {
        final String name = interactor.getUser().fullName;
        if (isSelfProfile()) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(name + " ");
            Drawable imageDrawable = getActivity().getResources().getDrawable(R.drawable.icon_small_pencil);
            imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
            spannable.setSpan(new SettingEditImageSpan(imageDrawable), spannable.length() - 1, spannable.length(), ID_SPAN);
            nameText.setText(spannable);
        } else {
            nameText.setText(name);
        }
    }

    /**
     * The local file bypasses both memory and disk caches, so a new picture saved to the same path
     * shows at once instead of a cached older one.
     */
    private void loadAvatar() {
        File profilePicture = Preferences.getProfileAvatarFile();
        // On the user's own profile, a local avatar file takes priority over the server copy.
        if (isSelfProfile() && profilePicture.exists()) {
            Glide.with(this)
                    .load(profilePicture)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                    ).into(avatarView);
        } else {
            // Otherwise the URL is built from the user's avatar key in the "alreza-images"
            // bucket.
            String userAvatarKey = interactor.getUser().getUserAvatarKey();
            String imageUrl = Server.s3Server.getPresignedUrl("alreza-images", userAvatarKey);
            Glide
                    .with(this)
                    .load(new GlidePhotoCacheKey(imageUrl))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.avatar_placeholder)
                            .error(R.drawable.avatar_placeholder)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(avatarView);
        }
    }

    private void updateBikeModel() {
        bikeModelText.setText(interactor.getUser().bikeModel);
    }

    /**
     * The remote key is the user's background prefix joined with backgroundImageId; a prefix P and
     * id 42 give the key P42. The placeholder colour shows while loading and on error.
     */
    private void loadBackground() {
        File backgroundImage = Preferences.getBackgroundFile();
        // On the user's own profile, a local background file takes priority over the server copy.
        if (isSelfProfile() && backgroundImage.exists()) {
            Glide.with(this)
                    .load(backgroundImage)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop())
                    .into(backgroundView);
        } else {
            String backgroundKey = interactor.getUser().getBackgroundPrefix() + interactor.getUser().backgroundImageId;
            String imageUrl = Server.s3Server.getPresignedUrl("alreza-images", backgroundKey);
            Glide.with(this)
                    .load(new GlidePhotoCacheKey(imageUrl))
                    .apply(new RequestOptions()
                            .placeholder(R.color.placeholder_bg)
                            .error(R.color.placeholder_bg)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(backgroundView);
        }
    }

    /**
     * An empty or null introduction is replaced by a formatted string that includes the user's
     * full name.
     */
    private void updateIntroduction() {
        User user = interactor.getUser();
        introText.setText(TextUtils.isEmpty(user.introduction) ? getString(R.string.user_not_update_introduction, user.fullName) : user.introduction);
        introText.setTag(null);
        readMoreHandler.addReadMore(introText);
    }

    /**
     * The cached distance is formatted to one decimal and shown with the short unit label through
     * applySizeSpan with size 14.
     */
    private void updateDistanceText() {
        String distance = Utils.formatDistanceOneDecimal(this.distance);
        distanceText.setText(Utils.applySizeSpan(distance, 14, Utils.getDistanceUnitShort()));
    }

    /**
     * Ascent is narrowed to float before formatting and is shown with the full unit label rather
     * than the short one.
     */
    private void updateAscentText() {
        String ascent = Utils.formatDistance((float) this.ascent);
        ascentText.setText(Utils.applySizeSpan(ascent, 14, Utils.getDistanceUnitLabel()));
    }

    /**
     * This and the other open methods apply the same slide transition right after starting the
     * activity.
     */
    private void openSettings() {
        Intent intent = new Intent(getContext(), CommonSettingActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    private void openMessages() {
        Intent intent = new Intent(getContext(), MessageActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_USER_ID", userId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * Listeners are attached only on the own profile, so these cases never fire for other users.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_text:
                openEditProfile();
                break;
            case R.id.edit_introduction_icon:
            case R.id.edit_introduction_view:
                openEditIntroduction();
                break;
            case R.id.add_achievement_label:
                // An empty id tells the editor to create a new achievement, while taps on list
                // items pass an existing id.
                openEditAchievement("");
                break;
        }
    }

    private void openEditProfile() {
        startActivity(new Intent(getContext(), EditProfileActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * Visibility is set explicitly in both branches rather than relying on layout defaults.
     */
    private void setupClickListeners() {
        if (isSelfProfile()) {
            nameText.setOnClickListener(this);
            rootView.findViewById(R.id.edit_introduction_icon).setOnClickListener(this);
            rootView.findViewById(R.id.add_achievement_label).setOnClickListener(this);
            rootView.findViewById(R.id.edit_introduction_view).setOnClickListener(this);
            rootView.findViewById(R.id.edit_introduction_icon).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.add_achievement_label).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.edit_introduction_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.edit_introduction_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.add_achievement_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_introduction_view).setVisibility(View.GONE);
        }
    }

    private void openEditIntroduction() {
        startActivity(new Intent(getContext(), EditIntroductionActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    private void openEditAchievement(String achievementId) {
        Intent intent = new Intent(getContext(), EditAchievementActivity.class);
        intent.putExtra("INTENT_EXTRA_ACHIEVEMENT_ID", achievementId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * The dialog is created lazily on the first show; a hide request before any show returns
     * without creating one.
     */
    private void setLoading(boolean loading) {
        if (loadingDialog == null) {
            if (!loading) {
                return;
            }
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setShowing(loading);
    }

    /**
     * A guest is always treated as viewing their own profile; otherwise the argument id must equal
     * the current user's id. userId must already be set by initInteractor.
     */
    private boolean isSelfProfile() {
        return User.currentUser().isGuest() || userId.equals(User.currentUser().userId);
    }

}
