/*
 * Edits the current user's introduction text and ability levels on a clone of the current user,
 * saving only when the clone differs. onCreate clones before binding views, since both the text
 * field and the ability controller read the clone. The ability bars start from the current user's
 * levels, but presses write into the clone. saveIntroduction then saves that clone, together with
 * the new introduction, when isUserClean returns false.
 */
package co.alreza.app.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import co.alreza.app.R;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.jsonmodel.User;

public class EditIntroductionActivity extends TwoButtonToolbarActivity {

    private AbilityViewController abilityController;

    private EditText introductionEdit;

    private User editedUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_introduction);
        setupToolbar();
        initUser();
        // Must follow initUser, since it reads editedUser.introduction.
        bindViews();
        setUpAbilities();
    }

    private void initUser() {
        try {
            // Prepare a copy of the current user.
            editedUser = (User)User.currentUser().clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

    }

    private void bindViews() {
        introductionEdit = (EditText) findViewById(R.id.edittext_introduction);
        introductionEdit.setText(editedUser.introduction);

    }

    private void setUpAbilities() {
        abilityController = new AbilityViewController(findViewById(R.id.container_ability));
        abilityController.initialize();
        // Bars are filled from the current user while edits go to the clone, so the current user
        // is untouched until save.
        abilityController.showUserLevels(User.currentUser());
        abilityController.bindUser(editedUser);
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
        setToolbarTitle(getString(R.string.edit_introduction));
        getRightButton().setText(getString(R.string.save));
        getRightButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setImageResource(R.drawable.ic_close_black_24dp);
    }

    @Override
    protected void onToolBarRightButtonClick() {
        // Saves before finishing, so the edited user is stored before the screen closes.
        saveIntroduction();
        finish();
    }

    @Override
    protected void onToolBarLeftImageButtonClick() {
        finish();
    }

    private void saveIntroduction() {
        editedUser.introduction = introductionEdit.getText().toString();
        // Sets dirty and saves only when isUserClean reports a change; otherwise nothing is
        // written.
        if (!User.currentUser().isUserClean(editedUser)) {
            editedUser.dirty = true;
            editedUser.save();
        }
    }
}
