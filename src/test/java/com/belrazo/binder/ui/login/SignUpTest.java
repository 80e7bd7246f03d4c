/*
 * Exercises sign-in, sign-up, the password rules and email verification on SignUpFragment hosted
 * in MXStackActivity, checking toasts, the progress dialog and whether the activity finishes.
 * setUp empties the server and creates one user with email, password and social-login tokens, plus
 * one password rule, then opens the screen. type and click act on the screen's views by id.
 * presenter() builds a second SignUpPresenterImpl bound to the same fragment, for calls that have
 * no button. The adapter's per-rule matched flags are read as one list string, so a single
 * assertion checks every rule in order.
 */
package com.belrazo.binder.ui.login;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.PasswordRuleVo;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Toast counts are totals for the whole test, so an earlier toast in the same test raises every
 * later count.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private String ada;
    private MXStackActivity activity;
    private SignUpFragment screen;

    @Before
    public void setUp() {
        server.clear();
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The stored token and id fields are what the social sign-ins compare against: the stored
        // value is accepted, while a different or empty one is refused, as the refused and
        // accepted tables show.
        ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "last_name", "Lovelace",
                "email", "ada@example.com", "password", "Secret-1", "access_token", "token-ada",
                "facebook_token", "fb-ada", "google_token", "g-ada", "qq_token", "qq-ada", "qq_open_id", "open-ada",
                "qq_app_id", "app-1", "weibo_token", "wb-ada", "weibo_uid", "uid-ada"));
        // One rule object asks for 8 characters, 1 lowercase, 2 uppercase, 1 digit and 1 special
        // character from the listed set. The screen shows these as five rows in this order.
        server.createObject(MxBinderSdk.TYPE_PASSWORD_RULE, null, props("character", 8, "lowercase", 1,
                "uppercase", 2, "digit", 1, "special", 1, "special_characters", "!()-_"));
        // MXStackActivity creates the fragment named in the extra and tags it with its class name,
        // which is how the screen is found.
        Intent intent = new Intent().putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, SignUpFragment.class.getName());
        activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        screen = (SignUpFragment) activity.findFragmentByTag(SignUpFragment.class.getName());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private SignUpPresenterImpl presenter() {
        // initialize(null) gives the presenter no binder. onViewCreate attaches it to the fragment
        // already shown, so its toasts and rule updates appear on the same screen.
        SignUpPresenterImpl presenter = new SignUpPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(screen);
        return presenter;
    }

    /**
     * Collects isMatched for each rule in adapter order and returns the list's toString, for
     * example "[true, false]".
     */
    private static String matched(PasswordRuleAdapter adapter) {
        List<Boolean> flags = new ArrayList<>();
        for (PasswordRuleVo rule : adapter.getPasswordRuleVos()) {
            flags.add(rule.isMatched());
        }
        return flags.toString();
    }

    @Test
    public void emailLoginGoesToMainOrShowsTheErrorCodeWithProgressHidden() {
        // A wrong password fails with code 401 in the toast, and the progress dialog shown during
        // the attempt is hidden again.
        type(R.id.et_email, "ada@example.com");
        type(R.id.et_password, "wrong");
        click(R.id.btn_login);
        assertEquals("Login failed with code 401", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unknown email also fails, which gives the second toast, and the activity stays open.
        type(R.id.et_email, "nobody@example.com");
        type(R.id.et_password, "Secret-1");
        click(R.id.btn_login);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // The matching email with the password still in its field signs in as the fixture user and
        // finishes the activity.
        type(R.id.et_email, "ada@example.com");
        click(R.id.btn_login);
        assertEquals(ada, server.getCurrentUserId());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tokenSignInsAcceptTheirUsersTokenAndTellTheCallerFirst() {
        SignUpPresenterImpl presenter = presenter();
        final List<String> heard = new ArrayList<>();
        // Each entry records the activity's finishing state, or the toast count, at the moment the
        // callback runs.
        Interactor.Callback<String> callback = new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String token) {
                heard.add(token + " finishing=" + activity.isFinishing());
            }

            @Override
            public void onError(int errorCode, String message) {
                heard.add(errorCode + " toasts=" + ShadowToast.shownToastCount());
            }
        };
        // The bad token yields 401 with no toast yet. The good token reaches onCompleted while the
        // activity is not yet finishing, and the activity finishes right after.
        presenter.loginWithAccessToken("nope", callback);
        presenter.loginWithAccessToken("token-ada", callback);
        assertEquals(Arrays.asList("401 toasts=0", "token-ada finishing=false"), heard);
        assertTrue(activity.isFinishing());

        // Each pair is the sign-in kind and the value under test: the Facebook or Google token,
        // the QQ app id, or the Weibo uid. The other arguments are the fixture's stored values.
        String[][] refused = {{"fb", "fb-bob"}, {"g", ""}, {"qq", "app-2"}, {"wb", "uid-bob"}};
        String[][] accepted = {{"fb", "fb-ada"}, {"g", "g-ada"}, {"qq", "app-1"}, {"wb", "uid-ada"}};
        for (String[][] tries : new String[][][]{refused, accepted}) {
            for (String[] t : tries) {
                // Logging out before each try makes getCurrentUserId reflect that try alone.
                server.logout();
                if (t[0].equals("fb")) {
                    presenter.loginWithFacebook(t[1]);
                } else if (t[0].equals("g")) {
                    presenter.loginUserWithGoogle(t[1]);
                } else if (t[0].equals("qq")) {
                    presenter.loginWithQQ("open-ada", "qq-ada", t[1]);
                } else {
                    presenter.loginWithWeibo(t[1], "wb-ada");
                }
                // The tried value serves as the failure message. Refused tries leave nobody signed
                // in, and accepted ones sign in as the fixture user.
                assertEquals(t[1], tries == refused ? null : ada, server.getCurrentUserId());
            }
        }
        // The count covers the token logins and the social tries together.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Login failed with code 401", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordRulesArriveInOrderAndAreMarkedAsThePasswordIsTyped() {
        ListView list = (ListView) activity.findViewById(R.id.lv_password_rules);
        PasswordRuleAdapter adapter = (PasswordRuleAdapter) list.getAdapter();
        String[] rows = new String[adapter.getCount()];
        // Rows are built through getView instead of read from laid-out children, so each rule row
        // is checked whether or not the list has been laid out.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) adapter.getView(i, null, list).findViewById(R.id.password_rule_text)).getText()
                    .toString();
        }
        // The counts 8, 1, 2, 1 and 1 from the fixture rule appear in the row texts, in the order
        // the rule lists them.
        assertArrayEquals(new String[]{"At least 8 characters", "At least 1 lower case", "At least 2 upper cases",
                "At least 1 numeric character", "At least 1 special character"}, rows);

        // "abcdefgh" has 8 characters, all lowercase, so only the first two rules match, and the
        // sign-up button stays disabled while any rule is unmet.
        type(R.id.et_password, "abcdefgh");
        assertEquals("[true, true, false, false, false]", matched(adapter));
        assertFalse(activity.findViewById(R.id.btn_sign_up).isEnabled());
        // A freshly built row for a met rule uses the password_rule_right colour.
        TextView first = (TextView) adapter.getView(0, null, list).findViewById(R.id.password_rule_text);
        assertEquals(ApplicationDelegate.getColor(R.color.password_rule_right), first.getCurrentTextColor());
        // "aB(1)cdeF" has 9 characters: lowercase a, c, d and e, uppercase B and F, the digit 1,
        // and ( and ) from the special set. All five rules match, and sign-up is enabled.
        type(R.id.et_password, "aB(1)cdeF");
        assertEquals("[true, true, true, true, true]", matched(adapter));
        assertTrue(activity.findViewById(R.id.btn_sign_up).isEnabled());

        // After the special-character set is emptied and a fresh presenter reloads the rules, four
        // rows remain, so the special rule is no longer listed.
        server.updateObject(server.findObjects(MxBinderSdk.TYPE_PASSWORD_RULE, "special", 1).get(0),
                props("special_characters", ""));
        presenter().getPasswordRule();
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void ruleChecksCountCharactersAnywhereAndTakeTheSpecialSetLiterally() {
        PasswordRuleAdapter adapter = new PasswordRuleAdapter(activity);
        // With no rules set, the adapter reports false.
        assertFalse(adapter.updatePassword("anything"));
        // Six rules, including two special rules with separate character sets, each checked on its
        // own.
        adapter.setPasswordRuleVos(Arrays.asList(new PasswordRuleVo("character", 4),
                new PasswordRuleVo("lowercase", 2), new PasswordRuleVo("uppercase", 2), new PasswordRuleVo("digit", 2),
                new PasswordRuleVo("special", 2, "()-_"), new PasswordRuleVo("special", 1, "^]")));
        assertFalse(adapter.updatePassword(""));
        assertEquals("[false, false, false, false, false, false]", matched(adapter));
        // "aB1cD2" has 6 characters, a and c, B and D, 1 and 2, which meets the first four rules.
        // It has no special characters, so both special rules fail and the result is false.
        assertFalse(adapter.updatePassword("aB1cD2"));
        assertEquals("[true, true, true, true, false, false]", matched(adapter));
        // "a(B1c_D2]" adds ( and _ from the first set and ] from the second. The set "^]" is taken
        // as literal characters, so ] counts, and all six rules pass.
        assertTrue(adapter.updatePassword("a(B1c_D2]"));
    }

    @Test
    public void emailCodeIsMailedAndOnlyTheLastCodeIsAccepted() {
        // Sending a code creates an email-code object for the address. Its code property is read
        // back later to type the right code.
        type(R.id.et_email, "cy@example.com");
        click(R.id.btn_send_code);
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        List<String> mails = server.findObjects(MxBinderSdk.TYPE_EMAIL_CODE, "email", "cy@example.com");
        // A made-up code is refused with 401.
        type(R.id.et_code, "123");
        click(R.id.btn_verify_code);
        assertEquals("Verification failed with code 401", ShadowToast.getTextOfLatestToast());
        type(R.id.et_code, (String) server.getProperty(mails.get(0), "code"));
        click(R.id.btn_verify_code);
        assertEquals("Email verified", ShadowToast.getTextOfLatestToast());

        // Resending adds a second code object. The count stays at three, the sent, failed and
        // verified toasts, so resending shows no toast of its own.
        click(R.id.btn_resend_code);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(2, server.findObjects(MxBinderSdk.TYPE_EMAIL_CODE, "email", "cy@example.com").size());
        // The field still holds the first code, which is refused now that a newer one exists.
        click(R.id.btn_verify_code);
        assertEquals("Verification failed with code 401", ShadowToast.getTextOfLatestToast());
        // Sending to an empty email fails with code 400.
        type(R.id.et_email, "");
        click(R.id.btn_send_code);
        assertEquals("Sending the code failed with code 400", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpCreatesTheUserWithTimeZoneAndPersonalRoomOrShowsTheError() {
        // Registering the fixture user's email is refused with a message naming that email.
        type(R.id.et_email, "ada@example.com");
        type(R.id.et_first_name, "Cy");
        type(R.id.et_last_name, "Young");
        type(R.id.et_password, "aB(1)cdeF");
        click(R.id.btn_sign_up);
        assertEquals("Sign up failed: the email ada@example.com is already registered",
                ShadowToast.getTextOfLatestToast());
        // A new email with a code that was never sent is refused as a wrong code, and the screen
        // stays open.
        type(R.id.et_email, "cy@example.com");
        type(R.id.et_code, "123");
        click(R.id.btn_sign_up);
        assertEquals("Sign up failed: wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With the code field cleared, sign-up goes through and signs in as the new user.
        type(R.id.et_code, "");
        click(R.id.btn_sign_up);
        String cy = server.getCurrentUserId();
        assertEquals("cy@example.com", server.getProperty(cy, "email"));
        // The new user's timezone is the device default's id.
        assertEquals(TimeZone.getDefault().getID(), server.getProperty(cy, "timezone"));
        // Exactly one binder owned by the new user exists; its topic is the first and last name
        // followed by "'s Personal Room".
        List<String> rooms = server.findObjects(MxBinderSdk.TYPE_BINDER, "owner_id", cy);
        assertEquals("Cy Young's Personal Room", server.getProperty(rooms.get(0), "topic"));
        assertEquals(1, rooms.size());
        assertTrue(activity.isFinishing());

        // Calling signUp directly with an empty last name and a null last argument creates and
        // signs in the user, but no binder is owned by them.
        presenter().signUp("dee@example.com", "Dee", "", "pw", null);
        assertEquals("dee@example.com", server.getProperty(server.getCurrentUserId(), "email"));
        assertTrue(server.findObjects(MxBinderSdk.TYPE_BINDER, "owner_id", server.getCurrentUserId()).isEmpty());
    }
}
