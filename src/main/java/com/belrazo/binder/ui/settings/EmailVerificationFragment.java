/*
 * Screen that asks the user to confirm their email, in one of two modes chosen by the
 * extra_email_verify_from argument. Mode 102 shows the address and a change-email button, and on
 * close it moves on to the avatar screen. Any other value shows a message naming the organization
 * being joined. The presenter is created in onCreate and attached at the end of onViewCreated; it
 * then drives the view through resend, change-email, logout and email display callbacks. The
 * change-email dialog is built and answered through this fragment's own dialog callbacks, matched
 * by dialog tag.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmailVerificationFragment extends MvpFragment<EmailVerificationPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, EmailVerificationView {

    /**
     * Tag the host activity uses to push this fragment and later find it.
     */
    public static String TAG = "EmailVerificationFragment";
    // 102 means the screen was opened after joining a free organization
    private int verifyFrom = 101;
    /**
     * Read only outside mode 102; stays null otherwise.
     */
    private String orgName;
    private TextView emailInfoView;
    private BrandingButton changeEmailButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new EmailVerificationPresenterImpl();
        mPresenter.initialize(null);
        // Arguments must be present. Without the key, the default mode stays.
        if (getArguments().containsKey("extra_email_verify_from")) {
            verifyFrom = getArguments().getInt("extra_email_verify_from", 101);
        }

        if (verifyFrom != 102) {
            // Uses the key defined by the join activity, so callers outside mode 102 must supply
            // it. A missing key puts null into the message.
            orgName = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvSentEmailInfo_1 = (TextView) view.findViewById(R.id.tv_sent_email_info_1);
        view.findViewById(R.id.resend_btn).setOnClickListener(this);
        emailInfoView = (TextView) view.findViewById(R.id.tv_sent_email_info_2);
        // The address line is drawn bold, and the extra texts show only in mode 102. The
        // change-email button is looked up only then, so changeEmailButton stays null in the other
        // mode.
        emailInfoView.getPaint().setFakeBoldText(true);
        TextView tvSentEmailInfo_3 = (TextView) view.findViewById(R.id.tv_sent_email_info_3);
        if (verifyFrom == 102) {
            tvSentEmailInfo_1.setText(getString(R.string.the_account_confirmation_email_has_been_sent_to));
            emailInfoView.setVisibility(View.VISIBLE);
            tvSentEmailInfo_3.setVisibility(View.VISIBLE);
            changeEmailButton = (BrandingButton) view.findViewById(R.id.change_email_btn);
            changeEmailButton.setOnClickListener(this);
            changeEmailButton.setVisibility(View.VISIBLE);
        } else {
            // The string is parsed as HTML with the organization name filled in, so markup in the
            // resource is rendered.
            tvSentEmailInfo_1.setText(Html.fromHtml(getString(R.string.you_must_verify_your_account_before_joining_the_x_organization_the_account_confirmation_email_has_be, orgName)));
        }
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resend_btn) {
            resendEmail();
        } else if (id == R.id.btn_right_text) {
            skip();
        } else if (id == R.id.change_email_btn) {
            showChangeEmailDialog();
        }
    }

    public void skip() {
        onClose();
    }

    public void resendEmail() {
        if (mPresenter != null) {
            // Passes true to resendConfirmation. Success shows a toast and failure shows nothing.
            mPresenter.resendConfirmation(true);
        }
    }

    @Override
    public void showLoginView() {
        // A partner login provider, when one is configured, handles logout before the app returns
        // to the login screen.
        PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (partnerServiceFactory != null) {
            LoginServiceProvider provider = partnerServiceFactory.getLoginProvider();
            if (provider != null) {
                provider.onLogout();
            }
        }
        Navigator.navigateToLoginAfterSignedOut(getActivity(), null);
    }

    @Override
    public void showMeetInProgressAlert() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void onResendEmailSuccess() {
        Toast.makeText(getActivity(), getString(R.string.Send_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResendEmailFailed() {
    }

    @Override
    public void onClose() {
        // In mode 102 the avatar screen is opened before this one is destroyed, so closing leads
        // on to adding an avatar. In any other mode the screen just closes.
        if (verifyFrom == 102) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), AddAvatarFragment.class, null);
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void setEmail(String email) {
        // Ignored if called before the view exists.
        if (emailInfoView != null) {
            emailInfoView.setText(email);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTabletMasterView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Check_Your_Email);
                // There is no left button, so Skip is the bar's only way out.
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Skip);
            }
        };
    }

    private void showChangeEmailDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.change_email_address)
                .setView(this)
                .setPositiveButton(R.string.confirm, this)
                .setNegativeButton(R.string.Cancel, this)
                .setShowSoftKeyboard(true);
        // getView and onClickPositive match on this tag, so all three must stay the same.
        super.showDialog(builder.create(), "create_change_eamil_dlg");
    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        String dialogId = dlg.getTag();
        if ("create_change_eamil_dlg".equals(dialogId)) {
            View view;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with no parent because the dialog places it. The hint marks the field for
            // the new address.
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etEmailName = (EditText) view.findViewById(R.id.editText);
            etEmailName.setHint(R.string.new_email);
            return view;
        }

        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        String dialogId = dlg.getTag();
        if ("create_change_eamil_dlg".equals(dialogId)) {
            // The field is found through the dialog, since the view returned by getView is not
            // kept.
            EditText etEmailName = (EditText) dlg.getDialog().findViewById(R.id.editText);
            String newEmail = etEmailName.getText().toString();
            // An empty entry sends nothing, but the keyboard is hidden in both cases.
            if (!TextUtils.isEmpty(newEmail)) {
                if (mPresenter != null) {
                    mPresenter.changeEmail(newEmail);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), etEmailName);
        }
    }
}
