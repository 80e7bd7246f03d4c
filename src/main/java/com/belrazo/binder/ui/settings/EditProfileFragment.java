/*
 * Edits the current user's profile. The presenter is created in onCreate and gets this view in
 * onCreateView, after every field is found. showCurrentUserInfo fills the five text fields and the
 * avatar from a UserObject. Tapping the avatar reuses AddAvatarFragment's picker, and the copied
 * file goes to the presenter as every avatar size. Remove Photo goes to removeUserAvatar. Cancel
 * closes the screen, and Save sends the field texts to the presenter as a UserProfileVO.
 */
package com.belrazo.binder.ui.settings;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserProfileVO;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The profile form: name, phone, email and job title, the avatar (tap to change, Remove Photo), Save.
 */
public class EditProfileFragment extends MvpFragment<EditProfilePresenter>
        implements EditProfileView, View.OnClickListener, SimpleBarConfigurationFactory {

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText jobTitleEdit;
    private ImageView avatarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new EditProfilePresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        firstNameEdit = (EditText) mRootView.findViewById(R.id.et_first_name);
        lastNameEdit = (EditText) mRootView.findViewById(R.id.et_last_name);
        phoneEdit = (EditText) mRootView.findViewById(R.id.et_phone);
        emailEdit = (EditText) mRootView.findViewById(R.id.et_email);
        jobTitleEdit = (EditText) mRootView.findViewById(R.id.et_job_title);
        avatarView = (ImageView) mRootView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        mRootView.findViewById(R.id.remove_photo_btn).setOnClickListener(this);
        // Handed over only after all the field references are set, so the presenter's calls back
        // into this view have their targets.
        mPresenter.onViewCreate(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_avatar) {
            // Started on this fragment, so the result comes back to onActivityResult below.
            AddAvatarFragment.pickPhoto(this);
        } else if (id == R.id.remove_photo_btn) {
            mPresenter.removeUserAvatar();
        } else if (id == R.id.btn_left_text) {
            // Cancel is the left bar button; it closes the screen without saving.
            onClose();
        } else if (id == R.id.btn_right_text) {
            // Save is the right bar button. The current texts go in the order first name, last
            // name, phone, email, job title.
            mPresenter.save(new UserProfileVO(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(),
                    phoneEdit.getText().toString(), emailEdit.getText().toString(),
                    jobTitleEdit.getText().toString()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same helper as the avatar screen: null for other requests, a cancelled pick or a
        // failed copy.
        String path = AddAvatarFragment.savePickedPhoto(getContext(), requestCode, resultCode, data);
        if (path != null) {
            // The single copied file is given as the 1x, 2x and 4x avatar.
            mPresenter.updateUserAvatar(path, path, path);
        }
    }

    @Override
    public void showCurrentUserInfo(UserObject user) {
        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
        phoneEdit.setText(user.getPhoneNum());
        emailEdit.setText(user.getEmail());
        jobTitleEdit.setText(user.getJobTitle());
        // The avatar is refreshed together with the text fields.
        updateAvatarView(user);
    }

    @Override
    public void updateAvatarView(UserObject user) {
        // Only the 4x picture is read; it is treated as a local file path.
        String picture = user.getPicture4x();
        if (picture.isEmpty()) {
            // With no picture path, the bundled default avatar is shown.
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(picture));
        }
    }

    @Override
    public void onClose() {
        // Also used by Cancel, so both ways out close the whole adaptive screen.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTabletMasterView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Edit_Profile);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsNormal(R.string.Save);
            }
        };
    }
}
