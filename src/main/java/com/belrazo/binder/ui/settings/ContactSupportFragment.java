/*
 * Support form screen where the user picks a category from a spinner, types details and sends them
 * as feedback through a presenter. The presenter is created in onCreate, gets this fragment as its
 * view once the widgets exist, is detached in onDestroyView and cleaned up in onDestroy. The
 * action bar is captured when the bar configuration runs, and the text watcher uses it to offer
 * Send only while the details field has text. sendFeedback builds a subject from the org type and
 * the selected category, and an HTML message with app version and device info.
 */
package com.belrazo.binder.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactSupportFragment extends MXFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SimpleBarConfigurationFactory, SendFeedbackView {

    private static final String TAG = ContactSupportFragment.class.getSimpleName();

    private EditText detailsEdit;
    private Spinner categorySpinner;

    /**
     * Display labels for the spinner, built from localized strings. Their order must match the
     * indexes in getSelectedCategory, which sends fixed English names instead.
     */
    private List<String> categories;
    private SendFeedbackPresenter presenter;
    /**
     * Set only when the bar configuration runs; until then the text watcher cannot toggle the Send
     * button.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = new ArrayList<>();
        categories.add(getString(R.string.Bug));
        categories.add(getString(R.string.Question));
        categories.add(getString(R.string.Billing_request));
        categories.add(getString(R.string.Sales_question));
        // Created here rather than in onViewCreated, so one presenter lives across view
        // recreation. It receives null because it takes no parameter.
        presenter = new SendFeedbackPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner);
        // The adapter keeps a reference to the categories list, which onCreate has already filled.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(this);

        detailsEdit = (EditText) view.findViewById(R.id.et_details);
        detailsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    // An empty field hides the Send button. Any text, even whitespace, shows it in
                    // bold.
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.showRightButtonAsBold(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Attached only after every widget is looked up, so presenter callbacks find them ready.
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Clearing the field after cleanup makes any later sendFeedback skip its null-checked
            // presenter call.
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSendFeedbackSuccess() {
        // On success the screen closes itself. Failure is ignored and leaves the form as it was.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onSendFeedbackFailed(int errorCode, String errorString) {
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTabletMasterView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Keeps the bar so the text watcher can show or hide Send later. The right button
                // starts hidden because the details field starts empty.
                ContactSupportFragment.this.actionBar = actionbar;
                actionbar.setTitle(R.string.Contact_Support);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        String userType;
        // The org type picks the label that opens the subject. The two listed strings map to
        // Individual and Business, and every other value falls to Business Pro.
        String userTypeName = MyProfileInteractorImpl.getInstance().getOrgType();

        switch (userTypeName) {
            case "belrazo-business-single":
                userType = "Individual";
                break;
            case "belrazo-business-free":
                userType = "Business";
                break;
            default:
                userType = "Business Pro";
                break;
        }

        // For example, a business-free org with Question selected gives the subject
        // Business-ANDROID-Question.
        String subject = String.format("%s-ANDROID-%s", userType, getSelectedCategory());

        String details = detailsEdit.getText().toString();
        if (details == null) details = "";

        // Newlines become HTML line breaks, so two typed lines end up joined by one break tag. A
        // footer follows, with the app version name and the device model and OS release.
        String message = details.replaceAll("\\n", "<br />")
                + "<br />" + "<br />" + "Sent via"
                + "<br />" + "Belrazo App Version: "
                + ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionName()
                + "<br />" + "Device/OS: "
                + String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE);
        Log.d(TAG, "clickOnSend(), subject={}, message={}", subject, message);
        if (presenter != null) {
            presenter.sendFeedback(subject, message);
        }
    }

    private String getSelectedCategory() {
        // Returns empty before the view exists. Positions 0 to 3 map to fixed English names in the
        // same order as the labels, so the subject does not depend on the device language.
        if (categorySpinner == null) return "";
        int index = categorySpinner.getSelectedItemPosition();
        switch (index) {
            case 0:
                return "Bug";
            case 1:
                return "Question";
            case 2:
                return "Billing request";
            case 3:
                return "Sales question";
            default:
                return "";
        }
    }
}
