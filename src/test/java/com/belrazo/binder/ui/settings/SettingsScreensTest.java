/*
 * Opens settings screens and clicks through them, then checks what they stored for Ada in the SDK
 * store. Fragments are hosted in MXStackActivity through the EXTRA_FRAGMENT_CLASS extra, while the
 * email verification and org join activities are started through their static open methods from a
 * bare host activity. setUp clears the store, seeds an org that Ada has not joined and Ada's user
 * with an access token, and links that token so that every screen acts on her. The helpers click a
 * view and drain the main looper, and read Ada's properties back as strings.
 */
package com.belrazo.binder.ui.settings;

import static com.belrazo.Fixtures.link;
import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final Application app = RuntimeEnvironment.getApplication();
    private String user;
    private String org;

    @Before
    public void setUp() {
        server.clear();
        ChatClient.initialize(app);
        ChatClient.setupDomain("localhost", null, null, null);
        // Ada's user has no org_id, so the org is reached only through the invitations in the join
        // test, and the avatar test expects isOrgMember to be false.
        org = server.createObject(MxBinderSdk.TYPE_ORG, null, props("org_type", "belrazo-business-free"));
        user = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "last_name", "Lovelace",
                "email", "ada@example.com", "access_token", "token-ada", "title", "Engineer"));
        // Signs in with Ada's token, so the screens read and write her user object.
        link("token-ada");
    }

    private MXStackActivity open(Class<? extends Fragment> fragment) {
        // The fragment is named by class name, and setup runs the activity through create, start
        // and resume before returning.
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragment.getName());
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Drains the main-looper work posted by the click, such as saves, dialogs and toasts,
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String property(String key) {
        Object value = server.getProperty(user, key);
        // A missing property gives null, which the tests compare with assertEquals(null, ...).
        return value == null ? null : value.toString();
    }

    @Test
    public void contactSupportSendsTheFeedbackOnlyWithDetails() {
        // Send stays invisible until a topic is picked and details are entered. One send must
        // store exactly one feedback child under Ada. Its subject is the string asserted for
        // spinner position 1, and its message has each newline turned into <br />, followed by a
        // blank line and a "Sent via" footer that carries the app version.
        MXStackActivity activity = open(ContactSupportFragment.class);
        View send = activity.findViewById(R.id.vs_right);
        assertEquals(View.INVISIBLE, send.getVisibility());
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.et_details)).setText("line one\nline two");
        assertEquals(View.VISIBLE, send.getVisibility());

        click(activity, R.id.btn_right_text);
        List<String> feedback = server.listChildren(user, "feedback");
        assertEquals(1, feedback.size());
        assertEquals("Individual-ANDROID-Question", server.getProperty(feedback.get(0), "subject"));
        String message = (String) server.getProperty(feedback.get(0), "message");
        assertTrue(message, message.startsWith("line one<br />line two<br /><br />Sent via"));
        assertTrue(message, message.contains("Belrazo App Version: 5.0.53"));
        assertTrue(activity.isFinishing());

        // A fresh screen closed through the left button finishes without the send step.
        MXStackActivity cancelled = open(ContactSupportFragment.class);
        click(cancelled, R.id.btn_left_text);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void editProfileShowsAndSavesTheUser() {
        // The fields are filled from Ada's stored profile, including the job title taken from
        // "title".
        MXStackActivity activity = open(EditProfileFragment.class);
        EditText first = (EditText) activity.findViewById(R.id.et_first_name);
        EditText email = (EditText) activity.findViewById(R.id.et_email);
        assertEquals("Ada", first.getText().toString());
        assertEquals("Engineer", ((EditText) activity.findViewById(R.id.et_job_title)).getText().toString());

        // With the email empty, the save must leave first_name as Ada and keep the screen open.
        email.setText("");
        first.setText("Augusta");
        click(activity, R.id.btn_right_text);
        assertEquals("Ada", property("first_name"));
        assertFalse(activity.isFinishing());

        // The first name "Augusta" is still in its field, so this second save writes the first
        // name, email and title together, then finishes.
        email.setText("augusta@example.com");
        ((EditText) activity.findViewById(R.id.et_job_title)).setText("Analyst");
        click(activity, R.id.btn_right_text);
        assertEquals("Augusta", property("first_name"));
        assertEquals("augusta@example.com", property("email"));
        assertEquals("Analyst", property("title"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarIsStoredShownAndRemoved() throws Exception {
        // A three-byte temporary file stands as the picked photo, passed as a file Uri in the
        // result data.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Intent picked = new Intent().setData(Uri.fromFile(picture));

        MXStackActivity activity = open(AddAvatarFragment.class);
        Fragment addAvatar = activity.getSupportFragmentManager().findFragmentById(R.id.stack_container);
        // The result is delivered straight to the fragment with REQUEST_PICK_PHOTO and RESULT_OK.
        // picture4x must then hold a local path to a file of length 3, the bytes written above.
        addAvatar.onActivityResult(AddAvatarFragment.REQUEST_PICK_PHOTO, Activity.RESULT_OK, picked);
        String stored = property("picture4x");
        assertNotNull(stored);
        assertEquals(3, new File(stored).length());

        MXStackActivity edit = open(EditProfileFragment.class);
        // A presenter built on its own with a null argument reports Ada as not an org member,
        // which matches her missing org_id.
        EditProfilePresenterImpl presenter = new EditProfilePresenterImpl();
        presenter.initialize(null);
        assertFalse(presenter.isOrgMember());
        // Remove photo on the edit screen must clear picture4x from the store.
        click(edit, R.id.remove_photo_btn);
        assertEquals(null, property("picture4x"));
    }

    @Test
    public void emailVerificationModesResendChangeAndSkip() {
        Bundle data = new Bundle();
        data.putString(JoinBusinessOrgActivity.ARG_ORG_NAME, "Acme");
        // A bare host activity records the intent that open starts, and that intent is then built
        // into the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmailVerificationActivity.open(host, data);
        Activity plain = Robolectric.buildActivity(EmailVerificationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) plain.findViewById(R.id.tv_sent_email_info_1)).getText().toString().contains("Acme"));
        assertEquals(View.GONE, plain.findViewById(R.id.change_email_btn).getVisibility());
        click(plain, R.id.resend_btn);
        assertEquals("Send successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.listChildren(user, "confirmation_email").size());
        click(plain, R.id.btn_right_text);
        assertTrue(plain.isFinishing());
        assertEquals(null, shadowOf(plain).getNextStartedActivity());

        // The same bundle is reused, so the org name stays and only this extra changes the mode.
        data.putInt("extra_email_verify_from", 102);
        Intent intent = new Intent(app, EmailVerificationActivity.class).putExtras(data);
        Activity afterJoin = Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup().get();
        TextView email = (TextView) afterJoin.findViewById(R.id.tv_sent_email_info_2);
        assertEquals("ada@example.com", email.getText().toString());
        click(afterJoin, R.id.change_email_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("new@example.com");
        // Clicking the positive button directly skips the dialog's own view clicks. The looper is
        // drained afterwards so the update is applied.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new@example.com", property("email"));
        assertEquals("new@example.com", email.getText().toString());

        click(afterJoin, R.id.btn_right_text);
        Intent next = shadowOf(afterJoin).getNextStartedActivity();
        assertEquals(AddAvatarFragment.class.getName(), next.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        assertTrue(afterJoin.isFinishing());
    }

    /**
     * Starts the join screen from a throwaway host with the given org id and the name "Acme", then
     * builds the intent that was recorded.
     */
    private Activity openJoin(String orgId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JoinBusinessOrgActivity.open(host, orgId, "Acme");
        return Robolectric.buildActivity(JoinBusinessOrgActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void joiningAnOrgAcceptsOrDeclinesTheInvitation() {
        // The invitation is a child of Ada that points at the org. The join path must delete it.
        String invitation = server.createObject("org_invitation", user, props("org_id", org));

        Activity unverified = openJoin(org);
        click(unverified, R.id.join_btn);
        Intent verify = shadowOf(unverified).getNextStartedActivity();
        assertEquals(EmailVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("Acme", verify.getStringExtra(JoinBusinessOrgActivity.ARG_ORG_NAME));
        assertFalse(unverified.isFinishing());

        Activity noOrg = openJoin("");
        click(noOrg, R.id.join_btn);
        click(noOrg, R.id.decline_btn);
        assertFalse(noOrg.isFinishing());

        // Marking the email as verified is what lets Join go through instead of redirecting to
        // verification.
        server.updateObject(user, props("email_verified", true));
        Activity join = openJoin(org);
        click(join, R.id.join_btn);
        assertEquals(org, property("org_id"));
        assertFalse(server.exists(invitation));
        assertTrue(join.isFinishing());

        // A second org with its own invitation, so declining can be told apart from joining by
        // org_id staying on the first org.
        String other = server.createObject(MxBinderSdk.TYPE_ORG, null, null);
        String otherInvitation = server.createObject("org_invitation", user, props("org_id", other));
        Activity decline = openJoin(other);
        click(decline, R.id.decline_btn);
        assertFalse(server.exists(otherInvitation));
        assertEquals(org, property("org_id"));
        assertTrue(decline.isFinishing());
    }
}
