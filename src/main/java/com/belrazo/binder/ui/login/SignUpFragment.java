/*
 * Creates its presenter in onCreate, attaches itself as the view and asks for the password rules
 * in onViewCreated, then turns button taps into presenter calls. The presenter's results come back
 * through the SignUpView methods, most of which only show a toast. The password rule list is
 * checked again on every edit of the password and whenever new rules arrive, and that check alone
 * enables or disables the sign-up button.
 */
package com.belrazo.binder.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.PasswordRuleVo;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The sign-in and sign-up screen: log in by email and password, have a code mailed and check it, and sign up
 * with names and a password that the server's rules, listed below the password, mark as it is typed.
 */
public class SignUpFragment extends MvpFragment<SignUpPresenter> implements SignUpView, View.OnClickListener {

    private static final String TAG = "SignUpFragment";

    private EditText emailText;
    private EditText passwordText;
    private EditText codeText;
    private EditText firstNameText;
    private EditText lastNameText;
    private View signUpButton;
    private PasswordRuleAdapter ruleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; the view is attached later in onViewCreated.
        mPresenter = new SignUpPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        emailText = (EditText) mRootView.findViewById(R.id.et_email);
        passwordText = (EditText) mRootView.findViewById(R.id.et_password);
        codeText = (EditText) mRootView.findViewById(R.id.et_code);
        firstNameText = (EditText) mRootView.findViewById(R.id.et_first_name);
        lastNameText = (EditText) mRootView.findViewById(R.id.et_last_name);
        signUpButton = mRootView.findViewById(R.id.btn_sign_up);
        // Must be set before the text watcher below can fire, since checkPassword reads it.
        ruleAdapter = new PasswordRuleAdapter(getContext());
        ((ListView) mRootView.findViewById(R.id.lv_password_rules)).setAdapter(ruleAdapter);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button state follows each typed character.
                checkPassword();
            }
        });
        // All five buttons share onClick, which tells them apart by id.
        int[] buttons = {R.id.btn_login, R.id.btn_send_code, R.id.btn_resend_code, R.id.btn_verify_code,
                R.id.btn_sign_up};
        for (int id : buttons) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached before the rules are requested, so the reply can reach
        // setPasswordRules.
        mPresenter.onViewCreate(this);
        mPresenter.getPasswordRule();
    }

    @Override
    public void onClick(View v) {
        // Email and code are read on every tap, even for login, which uses only the email.
        String email = emailText.getText().toString();
        String code = codeText.getText().toString();
        switch (v.getId()) {
            case R.id.btn_login:
                mPresenter.login(email, passwordText.getText().toString(), true);
                break;
            case R.id.btn_send_code:
                mPresenter.verifyEmail(email, false);
                break;
            case R.id.btn_resend_code:
                mPresenter.verifyEmail(email, true);
                break;
            case R.id.btn_verify_code:
                mPresenter.verifyEmailCode(email, code);
                break;
            case R.id.btn_sign_up:
                String first = firstNameText.getText().toString();
                String last = lastNameText.getText().toString();
                String password = passwordText.getText().toString();
                // The localized topic of the user's personal room is passed along with the
                // sign-up.
                String topic = getString(R.string.x_Personal_Room);
                // With no code typed the overload without a code is called; otherwise the code
                // typed goes along with the names and password.
                if (code.isEmpty()) {
                    mPresenter.signUp(email, first, last, password, topic);
                } else {
                    mPresenter.signUp(email, code, first, last, password, topic);
                }
                break;
            default:
                break;
        }
    }

    /** Marks each rule for the typed password; sign-up is open when all hold or the server sets none. */
    private void checkPassword() {
        boolean ok = ruleAdapter.updatePassword(passwordText.getText().toString());
        // Example: if the server sends no rules, getCount is 0 and the button is enabled whatever
        // is typed; with three rules it is enabled only when updatePassword reports all three met.
        signUpButton.setEnabled(ok || ruleAdapter.getCount() == 0);
    }

    private void toast(int resId, Object... args) {
        // The context is null once the fragment is detached; a late presenter reply then shows
        // nothing instead of failing.
        if (getContext() != null) {
            Toast.makeText(getContext(), getString(resId, args), Toast.LENGTH_LONG).show();
        }
    }

    /** Main is the embedding app's screen: this one closes and hands back to it. */
    @Override
    public void navigateToMain(boolean firstTime) {
        Log.i(TAG, "navigateToMain: firstTime={}", firstTime);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void navigateToMain() {
        // Delegates with firstTime false.
        navigateToMain(false);
    }

    @Override
    public void showLoginError(int errorCode) {
        toast(R.string.Login_failed_with_code_x, errorCode);
    }

    @Override
    public void showSignUpError(String error) {
        toast(R.string.Sign_up_failed_x, error);
    }

    @Override
    public void setPasswordRules(List<PasswordRuleVo> passwordRules) {
        ruleAdapter.setPasswordRuleVos(passwordRules);
        // Checked before the list redraws so the button matches the new rules; an empty list
        // enables it.
        checkPassword();
        ruleAdapter.notifyDataSetChanged();
    }

    @Override
    public void verifyEmailSuccess() {
        toast(R.string.Verification_code_sent);
    }

    @Override
    public void verifyEmailError(int errorCode) {
        toast(R.string.Sending_the_code_failed_with_code_x, errorCode);
    }

    @Override
    public void verifyEmailCodeSuccess() {
        toast(R.string.Email_verified);
    }

    @Override
    public void verifyEmailCodeError(int errorCode) {
        toast(R.string.Verification_failed_with_code_x, errorCode);
    }
}
