/*
 * Lets the user edit a copy of the current user's profile (name, bike model, birthday, gender,
 * height, weight, avatar and bike image) and write it back on save. Text watchers and picker
 * callbacks write each edit straight into the copied User, and displayUser redraws the form from
 * it in the unit that Preferences selects. Choosing an image is a chain of activity results: a
 * gallery pick, after a storage permission check, leads to a crop, and for the bike image a
 * background RotateBitmapTask first turns photos stored at 90 or 270 degrees. pendingPickRequest
 * records which image a crop belongs to. Cropped files stay in the cache directory until save
 * moves them to the Preferences files, saves the user only if it differs from the stored one, and
 * starts an upload of changes.
 */
package co.alreza.app.ui.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.ImperialHeight;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.base.DatePickerFragment;
import co.alreza.app.controller.base.numberPicker.OnValueSetListener;
import co.alreza.app.controller.base.numberPicker.SinglePickerFragment;
import co.alreza.app.controller.base.numberPicker.TwoPickersFragment;
import co.alreza.app.model.container.PickerValues;
import co.alreza.app.model.enumtype.Gender;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.bluetooth.types.UnitType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;

public class EditProfileActivity extends AppCompatActivity {

    private static final String TAG = "EditProfileActivity";
    /**
     * These codes are only matched against results in onActivityResult, where the crop result is
     * handled under REQUEST_IMAGE_CROP, so the pick codes must stay distinct from that value.
     */
    private static final int REQUEST_IMAGE_PICK = 0;
    private static final int REQUEST_IMAGE_CROP = 6709;
    private static final int REQUEST_IMAGE_BIKE_PICK = 1;
    private static final int REQUEST_PERMISSION_GALLERY = 3276;


    /**
     * Working copy made by clone() in loadCurrentUser; every edit writes here, and on save
     * hasUnsavedChanges compares it with User.currentUser().
     */
    private User user;

    private EditText nameEditText;
    private EditText emailEditText;
    private TextView birthdayTextView;
    private TextView genderTextView;
    private TextView weightTextView;
    private TextView heightTextView;
    private AvatarImageView avatarImageView;
    private EditText bikeModelEditText;
    private AvatarImageView bikeModelImageView;

    // Temporary avatar
    private File profileImageFile;
    /**
     * Random UUID name of the cache file the avatar crop writes to, chosen before the crop starts
     * so that applyProfileImage can find the output afterwards.
     */
    private String profileImageFileName;
    private File bikeModelImageFile;
    /**
     * Same for the bike image; RotateBitmapTask.startCrop sets it just before that crop starts.
     */
    private String bikeModelImageFileName;
    private LoadingDialog loadingDialog;
    /**
     * Kept so that onDestroy can cancel a rotation that is still running.
     */
    private RotateBitmapTask rotateTask;

    // When the READ storage permission is asked and granted in runtime, continue the operation
    private int pendingPickRequest = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initHeadingButton();
        bindViews();
        // Must run before displayUser, because the setText calls there fire the text watchers,
        // which write into user.
        loadCurrentUser();
        displayUser(user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not deliver onPostExecute, so no crop is started for a
        // destroyed activity.
        if (rotateTask != null) rotateTask.cancel(true);
    }

    private void loadCurrentUser() {
        try {
            // Edits go to the clone, so User.currentUser() keeps the saved values until save. If
            // cloning throws, the trace is printed and user keeps its previous value.
            user = (User) User.currentUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void initHeadingButton() {
        HeadingView headingView = findViewById(R.id.heading_view);
        ImageButton imageButton = headingView.getHeadingRightButton();
        imageButton.setImageResource(R.drawable.ic_close_white_24dp);
        imageButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Closing this way discards all edits: nothing is stored unless onSaveButtonClick
                // runs.
                finish();
            }
        });
    }

    private void bindViews() {
        avatarImageView = findViewById(R.id.avatar_imageView);
        nameEditText = findViewById(R.id.name_editText);
        birthdayTextView = findViewById(R.id.birthday_textView);
        genderTextView = findViewById(R.id.gender_textView);
        weightTextView = findViewById(R.id.weight_textView);
        heightTextView = findViewById(R.id.height_textView);
        emailEditText = findViewById(R.id.email_editText);
        bikeModelEditText = findViewById(R.id.bike_model_editText);
        bikeModelImageView = findViewById(R.id.bike_model_imageView);


        // Only afterTextChanged does any work. It also runs when displayUser sets the text.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before it is stored, so "  Rider  " becomes "Rider" and a
                // name of only spaces becomes empty.
                user.fullName = s.toString().trim();
            }
        });

        bikeModelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the name, the bike model is stored without trimming.
                user.bikeModel = s.toString();
            }
        });

        getWindow().getDecorView().getRootView().setOnTouchListener((v, event) -> {
            ActivityUtils.hideKeyboard(EditProfileActivity.this);
            // Returning false leaves the touch unconsumed, so the views still receive it; the
            // keyboard is simply hidden on any touch that reaches the root view.
            return false;
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation applies to every way this screen closes, including save and the close
        // button.
        overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_PICK: {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // Only the crop output gets a cache file; the picked image is passed to Crop
                    // as its source.
                    profileImageFileName = UUID.randomUUID().toString();
                    Uri uri = Uri.fromFile(new File(getCacheDir(), profileImageFileName));
                    // Square crop capped at 640×640; its result comes back under
                    // REQUEST_IMAGE_CROP.
                    Crop.of(data.getData(), uri).asSquare().withMaxSize(640, 640).start(this);
                }
                break;
            }
            case REQUEST_IMAGE_CROP: {
                VDLog.logDebug(TAG, "onActivityResult REQUEST_IMAGE_CROP resultCode: " + resultCode + " data: " + data);
                if (resultCode == RESULT_OK) {

                    // The crop result does not say which image it was for, so pendingPickRequest
                    // decides: REQUEST_IMAGE_PICK means the avatar, any other value means the bike
                    // image. A cancelled crop leaves both images unchanged.
                    if (pendingPickRequest == REQUEST_IMAGE_PICK) {
                        applyProfileImage();
                    } else {
                        applyBikeModelImage();
                    }
                }
                break;
            }
            case REQUEST_IMAGE_BIKE_PICK: {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // The dialog stays up until RotateBitmapTask.startCrop hides it.
                    setLoading(true);
                    rotateTask = new RotateBitmapTask(this);
                    rotateTask.execute(uri);
                }
                break;
            }
            case REQUEST_PERMISSION_GALLERY: {
                if (resultCode == RESULT_OK) {
                    // Permission granted, continue the pending image pick
                    startImagePick(pendingPickRequest);
                }
                break;
            }

        }
    }

    private void applyProfileImage() {
        // Setting profileImageFile marks the avatar for moving on save and stops displayUser from
        // reloading the stored avatar over the new one.
        profileImageFile = new File(getCacheDir(), profileImageFileName);
        avatarImageView.loadAvatar(profileImageFile);
    }

    private void applyBikeModelImage() {
        bikeModelImageFile = new File(getCacheDir(), bikeModelImageFileName);
        bikeModelImageView.loadAvatar(bikeModelImageFile);
    }

    private void refreshAvatar() {
        avatarImageView.loadAvatar();
    }
    // Event handlers ---------------------------------------------------------------------------------------------------------------

    public void onProfileImageViewClick(View v) {
        startImagePick(REQUEST_IMAGE_PICK);
    }

    public void onBikeModelImageViewClick(View v) {
        startImagePick(REQUEST_IMAGE_BIKE_PICK);
    }

    public void onBirthdayTextViewClick(View v) {
        // With no birthday set, the picker opens 27 years before today.
        DateTime now = user.birthday != null ? user.birthday : new DateTime().minusYears(27);
        // The picker's month is zero-based while Joda months run 1 to 12, hence the −1 here and
        // the +1 below; a March birthday opens the picker at month 2, and picking month 2 stores
        // March again.
        showDatePicker(now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth(), new DatePickerFragment.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // The birthday is stored at midnight.
                user.birthday = new DateTime(year, month + 1, day, 0, 0);
                birthdayTextView.setText(user.birthday.toString("yyyy/MM/dd"));
            }
        });
    }

    public void onGenderTextViewClick(View v) {
        // Each tap toggles the gender; any value other than MALE, including null, becomes MALE.
        if (user.gender == Gender.MALE) {
            genderTextView.setText(getString(R.string.gender_female));
            user.gender = Gender.FEMALE;
        } else {
            genderTextView.setText(getString(R.string.gender_male));
            user.gender = Gender.MALE;
        }
    }

    public void onHeightTextViewClick(View v) {
        showPickers(buildHeightPickerValues(), values -> {
            float cmHeight;
            UnitType measurementUnit = Preferences.getUnitForAltRegion();
            // The unit is read when the picker returns: imperial delivers feet in values[0] and
            // inches in values[1], metric delivers centimetres in values[0].
            if (measurementUnit == UnitType.IMPERIAL) {
                cmHeight = Utils.feetInchesToCentimeters((float) values[0], (float) values[1]);
            } else {
                cmHeight = values[0];
            }

            // Height is always stored in centimetres, whatever the display unit; displayUser then
            // redraws every field from user.
            user.height = cmHeight;
            displayUser(user);
        });
    }

    public void onWeightTextViewClick(View v) {
        showSinglePicker(buildWeightPickerValues(), values -> {
            float kgWeight;
            UnitType measurementUnit = Preferences.getUnitForAltRegion();
            if (measurementUnit == UnitType.IMPERIAL) {
                // The imperial picker value is in pounds and is converted so that weight is always
                // stored in kilograms.
                kgWeight = Utils.lbsToKg(values[0]);
            } else {
                kgWeight = values[0];
            }
            user.weight = kgWeight;
            displayUser(user);
        });
    }

    public void onSaveButtonClick(View v) {
        // Because fullName holds the trimmed text, a name of only spaces counts as empty and
        // blocks the save.
        if (TextUtils.isEmpty(user.fullName)) {
            showMissingNameError();
        } else {
            if (user.birthday != null) {
                user.initHeartRate();
            }
            if (profileImageFile != null && profileImageFile.exists()) {
                // The cropped avatar moves from the cache to the file Preferences names, and its
                // synced flag is cleared.
                profileImageFile.renameTo(Preferences.getProfileAvatarFile());
                profileImageFile.delete();
                Preferences.setProfileAvatarSynced(false);
            }

            if (bikeModelImageFile != null && bikeModelImageFile.exists()) {
                bikeModelImageFile.renameTo(Preferences.getBackgroundFile());
                bikeModelImageFile.delete();
                Preferences.setProfileBackgroundSynced(false);
            }

            // Removes the intermediate copy RotateBitmapTask may have written; it was needed only
            // as a crop source.
            File tmpFile = new File(getCacheDir(), "rotated.JPEG");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            // The working copy is compared with the unchanged current user, and dirty is set and
            // the user saved only if something differs. startUploadChanges runs either way, for
            // example when only the images changed.
            if (hasUnsavedChanges()) {
                user.dirty = true;
                user.save();
            }
            SyncService.startUploadChanges();
            finish();
        }
    }

    // Helpers ---------------------------------------------------------------------------------------------------------------

    private PickerValues[] buildHeightPickerValues() {
        Float height = user.height;
        // A null or −1 height starts the picker at 170 cm; user.height itself is not changed here.
        if (height == null || height == -1) {
            height = 170f;
        }
        PickerValues[] pVals = null;
        UnitType measurementUnit = Preferences.getUnitForAltRegion();

        if (measurementUnit == UnitType.IMPERIAL) {
            ImperialHeight iHeight = Utils.toImperialHeight(height);
            // PickerValues takes value, maximum, minimum and label, as in the weight builder: feet
            // 3 to 7, inches 0 to 11, centimetres 0 to 300.
            pVals = new PickerValues[]{
                    new PickerValues(iHeight.feet, 7, 3, R.string.picker_feet_label),
                    new PickerValues(iHeight.inches, 11, 0, R.string.picker_inch_label)
            };
        } else {
            pVals = new PickerValues[]{
                    new PickerValues(Math.round(height), 300, 0, R.string.picker_cm_label)
            };
        }
        return pVals;
    }

    private PickerValues buildWeightPickerValues() {
        Float weight = user.weight;
        // A null weight starts the picker at 70 kg.
        if (weight == null) weight = 70f;
        int stringRes;
        int maxValue, minValue;
        UnitType measurementUnit = Preferences.getUnitForAltRegion();

        if (measurementUnit == UnitType.IMPERIAL) {
            stringRes = R.string.picker_lb_label;
            // Converted first so that the start value and the 60 to 400 lb range share a unit;
            // metric uses 30 to 180 kg. The value is rounded for the picker, so 72.6 kg starts at
            // 73.
            weight = Utils.kgToLbs(weight);
            maxValue = 400;
            minValue = 60;
        } else {
            stringRes = R.string.picker_kg_label;
            maxValue = 180;
            minValue = 30;
        }
        return new PickerValues(Math.round(weight), maxValue, minValue, stringRes);
    }

    private void startImagePick(int requestCode) {

        // Stored before the permission check so the pick can resume after permission is granted;
        // it is read again when the crop returns, to tell the avatar from the bike image.
        pendingPickRequest = requestCode;

        if (!PermissionUtils.hasStoragePermission()) {
            // The method returns here without a pick; the pick restarts from the
            // REQUEST_PERMISSION_GALLERY result.
            PermissionUtils.requestStoragePermission(this);
            return;
        }

        // Intent for PICK
        final Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Intent for GET_CONTENT
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        // The MediaStore ACTION_PICK intent is preferred and GET_CONTENT for images is the
        // fallback; if neither resolves, nothing starts and no message is shown.
        if (isIntentResolvable(intent)) {
            startActivityForResult(intent, requestCode);
        } else if (isIntentResolvable(galleryIntent)) {
            startActivityForResult(galleryIntent, requestCode);
        }
    }

    private boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only the activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit start can launch.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = activities.size();
        return size > 0;
    }

    private void showDatePicker(int year, int month, int day, DatePickerFragment.OnDateSetListener listener) {
        DatePickerFragment.newInstance(year, month, day, listener).show(getSupportFragmentManager(), "date_picker");
    }

    private void showPickers(PickerValues[] pickerValuesList, OnValueSetListener listener) {
        DialogFragment pickers;
        // Number of pickers
        if (pickerValuesList.length == 2) {
            // Two values (imperial height) use TwoPickersFragment, with the unit labels passed
            // through arguments; one value uses SinglePickerFragment. The callback hands left and
            // right on as values[0] and values[1].
            pickers = new TwoPickersFragment().configure(pickerValuesList[0], pickerValuesList[1],
                    (left, right) -> listener.onValueSet(left, right));
            Bundle args = new Bundle();
            args.putString("arg_lpicker_unit", getString(pickerValuesList[0].getLabel()));
            args.putString("arg_rpicker_unit", getString(pickerValuesList[1].getLabel()));
            pickers.setArguments(args);
        } else {
            pickers = SinglePickerFragment.newInstance(R.string.dialog_title_height, pickerValuesList[0], listener);
        }
        // Both variants use the height title as the fragment tag.
        pickers.show(getSupportFragmentManager(), getResources().getString(R.string.dialog_title_height));
    }

    private void showSinglePicker(PickerValues pickerValues, OnValueSetListener listener) {
        SinglePickerFragment pickers = SinglePickerFragment.newInstance(R.string.dialog_title_weight, pickerValues, listener);
        pickers.show(getSupportFragmentManager(), getResources().getString(R.string.dialog_title_weight));
    }

    public void displayUser(User user) {
        nameEditText.setText(user.fullName);
        // The email is editable only while it is empty; once set, it is shown read-only.
        emailEditText.setEnabled(TextUtils.isEmpty(user.email));
        emailEditText.setText(user.email);
        bikeModelEditText.setText(user.bikeModel);
        // A null birthday leaves the text as it is, while a null gender clears its text.
        if (user.birthday != null) {
            birthdayTextView.setText(user.birthday.toString("yyyy/MM/dd"));
        }

        if (user.gender == null) {
            genderTextView.setText("");
        } else {
            if (user.gender == Gender.MALE) {
                genderTextView.setText(getString(R.string.gender_male));
            } else {
                genderTextView.setText(getString(R.string.gender_female));
            }
        }

        if (user.height != null) {
            UnitType measurementUnit = Preferences.getUnitForAltRegion();
            if (measurementUnit == UnitType.METRIC) {
                // intValue truncates, so 170.9 cm shows as "170 cm". Unit values other than METRIC
                // and IMPERIAL leave the text unchanged.
                heightTextView.setText(String.format(Locale.getDefault(), "%d cm", user.height.intValue()));
            } else if (measurementUnit == UnitType.IMPERIAL) {
                ImperialHeight iHeight = Utils.toImperialHeight(user.height);
                heightTextView.setText(String.format(Locale.getDefault(), "%d ft %d in", iHeight.feet, iHeight.inches));
            }
        }
        if (user.weight != null) {
            UnitType measurementUnit = Preferences.getUnitForAltRegion();
            if (measurementUnit == UnitType.METRIC) {
                weightTextView.setText(String.format(Locale.getDefault(), "%d kg", user.weight.intValue()));
            } else if (measurementUnit == UnitType.IMPERIAL) {
                // Imperial weight is rounded after conversion, while metric weight above is
                // truncated.
                int lbsWeight = Math.round(Utils.kgToLbs(user.weight));
                weightTextView.setText(String.format(Locale.getDefault(), "%d lb", lbsWeight));
            }
        }

        // The stored images reload only when no new crop is pending, so redrawing after a picker
        // change does not replace an image that was just chosen.
        if (bikeModelImageFile == null) loadAvatarImages();
        if (profileImageFile == null) refreshAvatar();
    }

    private void showMissingNameError() {
        ActivityUtils.showMessageDialog(this, getString(R.string.dialog_missing_name_message), getString(R.string.dialog_missing_name_title));
    }

    private boolean hasUnsavedChanges() {
        // True when isUserClean finds that the working copy differs from the stored current user.
        return !user.isUserClean(User.currentUser());
    }

    private void loadAvatarImages() {
        File backgroundFile = Preferences.getBackgroundFile();
        // The local file is loaded with both the memory cache and the disk cache off, so a
        // replaced file always shows its current content.
        if (backgroundFile.exists()) {
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(backgroundFile)
                    .apply(requestOptions)
                    .into(bikeModelImageView);

        } else {
            // The key comes from the stored current user, not the working copy: its background
            // prefix plus image id, turned into a presigned URL in the "alreza-images" bucket. The
            // placeholder shows while loading and on error.
            String cacheKey = User.currentUser().getBackgroundPrefix() + User.currentUser().backgroundImageId;
            String bgImageUrl = Server.s3Server.getPresignedUrl("alreza-images", cacheKey);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.placeholder_bg_image)
                    .error(R.drawable.placeholder_bg_image)
                    .centerCrop();
            Glide.with(this)
                    .load(new GlidePhotoCacheKey(bgImageUrl))
                    .apply(requestOptions)
                    .into(bikeModelImageView);
        }
    }

    /**
     * Reads the ORIENTATION column of the first row. It returns −1 when the query gives null or no
     * rows, and the caller rotates only on 90 or 270, so −1 means no rotation.
     */
    private int getImageOrientation(Uri imageUri) {
        Cursor cursor = getContentResolver().query(imageUri, new String[]{
                MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) return -1;

        int orientation;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            orientation = cursor.getInt(0);
        } else {
            orientation = -1;
        }
        // Closed on both branches, once the value has been read.
        cursor.close();

        return orientation;
    }

    /**
     * The dialog is created once and reused. It is shown or dismissed only when its state actually
     * changes, so repeated calls with the same value do nothing.
     */
    private void setLoading(boolean isLoading) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (!isLoading && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else if (isLoading && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Turns a picked bike image off the main thread, then starts its crop. The activity is held
     * weakly, so it can be collected during decoding, and each step checks that it still exists.
     */
    private static class RotateBitmapTask extends AsyncTask<Object, Object, Uri> {

        private WeakReference<EditProfileActivity> activityRef;

        RotateBitmapTask(EditProfileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Uri doInBackground(Object... params) {
            return rotateBitmap(params);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // Runs on the main thread and hands the resulting URI to startCrop.
            startCrop(uri);
        }

        protected Uri rotateBitmap(Object... params) {
            Uri uri = (Uri) params[0];

            try {
                if (activityRef == null || activityRef.get() == null) {
                    // null tells startCrop to do nothing.
                    return null;
                }
                EditProfileActivity activity = activityRef.get();
                int imageOrientation = activity.getImageOrientation(uri);

                // Only quarter turns are corrected: the full bitmap is decoded, rotated with a
                // matrix and written as a quality-100 JPEG to "rotated.JPEG" in the cache, and
                // that file's URI replaces the source. Other orientations, including −1, keep the
                // original URI.
                if (imageOrientation == 90 || imageOrientation == 270) {
                    Matrix mat = new Matrix();
                    mat.postRotate(imageOrientation);
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                    Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
                    File profileImageFile = new File(activity.getCacheDir(), "rotated.JPEG");
                    FileOutputStream out = new FileOutputStream(profileImageFile);
                    correctBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    uri = Uri.fromFile(profileImageFile);
                }

            } catch (IOException e) {
                // uri is reassigned only after the file is closed, so any IOException returns the
                // original URI.
                e.printStackTrace();
            }
            return uri;
        }

        protected void startCrop(Uri uri) {
            super.onPostExecute(uri);
            // Also skips the crop when rotateBitmap returned null.
            if (activityRef == null || activityRef.get() == null || uri == null) return;

            EditProfileActivity activity = activityRef.get();
            activity.setLoading(false);
            // The fresh UUID name is stored on the activity so that applyBikeModelImage finds the
            // crop output.
            activity.bikeModelImageFileName = UUID.randomUUID().toString();
            Uri cropUri = Uri.fromFile(new File(activity.getCacheDir(), activity.bikeModelImageFileName));
            // A 16:10 crop capped at 960×600. Its result arrives as REQUEST_IMAGE_CROP while
            // pendingPickRequest still holds REQUEST_IMAGE_BIKE_PICK, which routes it to
            // applyBikeModelImage.
            Crop.of(uri, cropUri).withAspect(16, 10).withMaxSize(960, 600).start(activity);
        }
    }
}
