/*
 * Lets the user choose a profile photo. The choose button opens a system picker for images. The
 * returned content is copied into the app's private files by savePickedPhoto, and that one path
 * goes to the presenter as every avatar size. updateAvatarView decodes a file path into the image
 * view. The static pickPhoto and savePickedPhoto are also used by EditProfileFragment, so both
 * screens pick and store photos the same way.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Add a profile photo: pick a picture, which is stored on the user and shown.
 */
public class AddAvatarFragment extends MvpFragment<AddAvatarPresenter>
        implements AddAvatarView, View.OnClickListener, SimpleBarConfigurationFactory {

    private static final String TAG = "AddAvatarFragment";
    /**
     * Must match between pickPhoto and savePickedPhoto; results that carry any other request code
     * are ignored.
     */
    static final int REQUEST_PICK_PHOTO = 1;

    private ImageView avatarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made in onCreate, so it exists before onCreateView hands it this view
        // and before any picker result arrives.
        mPresenter = new AddAvatarPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_avatar, container, false);
        avatarView = (ImageView) mRootView.findViewById(R.id.iv_avatar);
        mRootView.findViewById(R.id.choose_photo_btn).setOnClickListener(this);
        // Called last, once avatarView and the click listener are set up.
        mPresenter.onViewCreate(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_photo_btn) {
            pickPhoto(this);
        } else if (v.getId() == R.id.btn_right_text) {
            // Done, the right bar button, closes the whole adaptive screen.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null for other requests, a cancelled pick or a failed copy, so only a saved file reaches
        // the presenter.
        String path = savePickedPhoto(getContext(), requestCode, resultCode, data);
        if (path != null) {
            // The one copied file serves as the 1x, 2x and 4x avatar.
            mPresenter.updateUserAvatar(path, path, path);
        }
    }

    @Override
    public void updateAvatarView(String avatar4x) {
        // avatarView is null until onCreateView has run.
        if (avatarView != null) {
            // decodeFile returns null for a file it cannot decode, which clears the image.
            avatarView.setImageBitmap(BitmapFactory.decodeFile(avatar4x));
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTabletMasterView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Add_Photo);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    static void pickPhoto(android.support.v4.app.Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Started on the given fragment, so the result comes back to that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /** Copies the picked picture into the app's files and gives its path, or null when none was picked. */
    static String savePickedPhoto(Context context, int requestCode, int resultCode, Intent data) {
        // Each of these cases returns null without creating a file.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return null;
        }
        // The current time in milliseconds in the name gives each pick its own file in the app's
        // files directory.
        File file = new File(context.getFilesDir(), "avatar_" + System.currentTimeMillis());
        // Try-with-resources closes both streams, even when the copy throws.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri or a write error, is logged and returns null,
            // just as when nothing was picked.
            Log.e(TAG, "savePickedPhoto: {}", e);
            return null;
        }
    }
}
