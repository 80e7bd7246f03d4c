package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;

/**
 * Shares a file, page or resource of a chat: holds what is shared and the screen it is shared from, and offers its
 * public link to the apps that share text and to be mailed to contacts.
 */
public class PageFeedShareHelper {

    private static final PageFeedShareHelper INSTANCE = new PageFeedShareHelper();

    private PageElementsDataProvider dataProvider;
    private Activity activity;
    private EntityBase source;

    public static PageFeedShareHelper getInstance() {
        return INSTANCE;
    }

    public void setDataProvider(PageElementsDataProvider provider) {
        dataProvider = provider;
    }

    public void setAttachedActivity(Activity activity) {
        this.activity = activity;
    }

    /** The file, page or resource shared. */
    public void setSource(EntityBase source) {
        this.source = source;
    }

    /**
     * Offers the link of the source to the apps that share text, and to be mailed from the invite screen (its
     * "email_public_link_type" the kind); kind 1 is pages or a file, 2 a resource.
     */
    public void showShareOptions(boolean canOpenIn, boolean hasAnnotation, String url, int kind) {
        if (activity == null || source == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("invite_type", InviteMembersActivity.INVITE_TYPE_EMAIL_PUBLIC_LINK);
        args.putInt("email_public_link_type", kind);
        args.putString("email_public_link_url", url);
        Intent mail = new Intent(activity, Navigator.getActivity(Navigator.ACTIVITY_INVITE))
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        Intent chooser = ShareMenuHelper.plainTextChooser(url);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{new LabeledIntent(mail, activity.getPackageName(), R.string.Email, 0)});
        activity.startActivity(chooser);
    }

    public void cleanup() {
        dataProvider = null;
        activity = null;
        source = null;
    }
}
