/*
 * Screen that creates a new achievement, or edits an existing one chosen by the
 * INTENT_EXTRA_ACHIEVEMENT_ID extra, working on a clone so nothing is written until save. Date and
 * duration come from picker dialogs whose listeners update the working achievement and its labels.
 * The description comes from a text field, and the save button is shown only while that field is
 * not empty. Saving stores the achievement as dirty unless it matches the stored copy; deleting
 * marks an existing achievement deleted and dirty.
 */
package co.alreza.app.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.DatePickerFragment;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.controller.base.numberPicker.TwoPickersFragment;
import co.alreza.app.model.container.PickerValues;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.jsonmodel.User;

import java.util.UUID;

import org.joda.time.DateTime;

public class EditAchievementActivity extends TwoButtonToolbarActivity {

    private String achievementId;
    private Achievement achievement;

    private EditText descriptionEdit;
    private TextView dateView;
    private TextView durationView;

    /**
     * Converts the picked hours and minutes to seconds, so 2 h 30 min gives 2*3600 + 30*60 = 9000.
     * The label is built as hours, hour label, minutes, minute label.
     */
    private TwoPickersFragment.OnIntValueSetListener
            durationListener = new TwoPickersFragment.OnIntValueSetListener() {
        @Override
        public void onIntValuesSet(int hours, int minutes) {
            achievement.setFinishedTime(hours * 60 * 60 + minutes * 60);
            durationView.setText(String.format(
                    "%1$s %2$s %3$s %4$s",
                    hours,
                    getString(R.string.hour),
                    minutes,
                    getString(R.string.minute)
            ));
        }
    };

    private DatePickerFragment.OnDateSetListener dateListener = new DatePickerFragment.OnDateSetListener() {
        @Override
        public void onDateSet(int year, int month, int dayOfMonth) {
            // The picker's month is 0-based and Joda's is 1-based, so month 0 becomes January; the
            // time is set to midnight.
            achievement.setDate(new DateTime(year, month + 1, dayOfMonth, 0, 0));
            // Copies the typed description into the title first. updateViews writes the title back
            // into the text field and would otherwise replace what the user typed with the old
            // title.
            achievement.setTitle(descriptionEdit.getText().toString());
            updateViews();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: views must be bound and the achievement loaded before updateViews reads
        // both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_achievement);
        setupToolbar();
        bindViews();
        loadAchievement();
        updateViews();
    }

    private void bindViews() {
        descriptionEdit = (EditText) findViewById(R.id.edittext_description);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });
        dateView = (TextView) findViewById(R.id.textview_date);
        durationView = (TextView) findViewById(R.id.textview_duration);
    }

    private void loadAchievement() {
        // A non-empty id means edit mode; a missing or empty id creates a new achievement.
        achievementId = getIntent().getStringExtra("INTENT_EXTRA_ACHIEVEMENT_ID");
        if (!TextUtils.isEmpty(achievementId)) {
            // Editing an achievement.
            try {
                // Copy an achievement.
                achievement = (Achievement)VDDbHelper.getAchievementDao().load(achievementId).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            // Creating an achievement.
            achievement = new Achievement();
            // A new achievement gets a random UUID as its id and belongs to the current user.
            achievement.setId(UUID.randomUUID().toString());
            achievement.setUserId(User.currentUser().userId);
        }
    }

    private void updateViews() {
        // Each field is written only when it is set. An empty title, a missing date, or a null or
        // zero duration leaves the matching view as it is.
        if (!TextUtils.isEmpty(achievement.getTitle())) {
            descriptionEdit.setText(achievement.getTitle());
        }
        if (achievement.getDate() != null) {
            dateView.setText(Utils.formatDate(achievement.getDate().getMillis(), "MMM d, yyyy"));
        }
        if (achievement.getFinishedTime() != null && achievement.getFinishedTime() != 0) {
            String hourText = String.valueOf(achievement.getDurationHours());
            String minsText = String.valueOf(achievement.getDurationMinutes());
            durationView.setText(String.format(
                    "%1$s %2$s %3$s %4$s",
                    hourText,
                    getString(R.string.hour),
                    minsText,
                    getString(R.string.minute)));
        }
        updateSaveButton();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.pop_out);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        applyColors();
        setToolbarTitle(getString(R.string.title_activity_add_achievement));
        getRightButton().setText(getString(R.string.save));
        getRightButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setImageResource(R.drawable.ic_close_black_24dp);
    }

    @Override
    protected void onToolBarRightButtonClick() {
        saveAchievement();
        finish();
    }

    @Override
    protected void onToolBarLeftImageButtonClick() {
        finish();
    }

    private void updateSaveButton() {
        // INVISIBLE hides the button while keeping its space in the toolbar.
        boolean saveButtonHidden = TextUtils.isEmpty(descriptionEdit.getText().toString());
        getRightButton().setVisibility(
                saveButtonHidden ? View.INVISIBLE : View.VISIBLE);
    }

    private void saveAchievement() {
        achievement.setTitle(descriptionEdit.getText().toString());
        // Loads the stored version by the intent's id to compare it with the working copy. The
        // copy is marked dirty and saved only when isDuplicateOf returns false.
        Achievement existingAchievement = VDDbHelper.getAchievementDao().load(achievementId);
        if (!achievement.isDuplicateOf(existingAchievement)) {
            achievement.setDirty(true);
            achievement.save();
        }
    }

    private void showDurationPicker() {
        int hours = achievement.getDurationHours();
        int minutes = achievement.getDurationMinutes();
        // The left picker starts at the current hours with bounds 399 and 0; the right picker
        // starts at the current minutes with bounds 59 and 0.
        PickerValues leftValues = new PickerValues(hours, 399, 0, R.string.hour);
        PickerValues rightValues = new PickerValues(minutes, 59, 0, R.string.minute);
        DialogFragment dialogFragment = new TwoPickersFragment().configure(leftValues, rightValues, durationListener);
        Bundle bundle = new Bundle();
        // Unit labels for both pickers are passed as fragment arguments alongside the configured
        // values.
        bundle.putString("arg_rpicker_unit", getString(R.string.minute));
        bundle.putString("arg_lpicker_unit", getString(R.string.hour));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    private void showDatePicker() {
        // Calendar requires 0-base month value.
        final DateTime dateTime;
        // With no date set, the picker opens on today.
        if(achievement.getDate() == null) {
            dateTime = new DateTime();
        } else {
            dateTime = achievement.getDate();
        }
        int year = dateTime.getYear();
        // Joda months run 1 to 12, and the decrement gives the picker's value, so March (3)
        // becomes 2.
        int month = dateTime.getMonthOfYear();
        if(month > 0) {
            month--;
        }
        int day = dateTime.getDayOfMonth();
        DatePickerFragment.newInstance(year, month, day, dateListener)
                .show(getSupportFragmentManager(), "");
    }

    /**
     * Takes a View parameter so it can act as a click handler; it only opens the date picker.
     */
    public void onFinishedDateClick(View view) {
        showDatePicker();
    }

    public void onFinishedTimeClick(View view) {
        showDurationPicker();
    }

    public void onDeleteAchievementClick(View view) {
        // Only an achievement loaded by id is soft-deleted: it is flagged deleted and dirty, then
        // saved. For a new achievement nothing is written and the screen just closes.
        if (!TextUtils.isEmpty(achievementId)) {
            achievement.setDeleted(true);
            achievement.setDirty(true);
            achievement.save();
        }
        finish();
    }

}
