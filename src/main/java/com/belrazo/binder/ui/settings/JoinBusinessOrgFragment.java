/*
 * Shows an org invitation from the org id and name in its arguments, and hands the Join and
 * Decline taps to its presenter along with that id. The presenter is created and initialized in
 * onCreate. It gets this view only at the end of onCreateView, once the layout and the click
 * listeners exist.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * Invitation to join an org: its name, Join and Decline.
 */
public class JoinBusinessOrgFragment extends MvpFragment<JoinBusinessOrgPresenter>
        implements JoinBusinessOrgView, View.OnClickListener {

    public static String TAG = "JoinBusinessOrgFragment";

    private String orgId;
    private String orgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set. Both values are read once here and kept for the clicks and
        // for openEmailVerify.
        orgId = getArguments().getString(JoinBusinessOrgActivity.ARG_ORG_ID);
        orgName = getArguments().getString(JoinBusinessOrgActivity.ARG_ORG_NAME);
        mPresenter = new JoinBusinessOrgPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_join_business_org, container, false);
        ((TextView) mRootView.findViewById(R.id.tv_org_name)).setText(orgName);
        mRootView.findViewById(R.id.join_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.decline_btn).setOnClickListener(this);
        // Attached last, so the presenter gets a view whose buttons already respond.
        mPresenter.onViewCreate(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join_btn) {
            mPresenter.joinNow(orgId);
        } else if (v.getId() == R.id.decline_btn) {
            mPresenter.decline(orgId);
        }
    }

    @Override
    public void onClose() {
        // Closing tears down the adaptive UI of the hosting activity.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /** The org name goes along: the verification screen names the org it is for. */
    @Override
    public void openEmailVerify() {
        Bundle data = new Bundle();
        data.putString(JoinBusinessOrgActivity.ARG_ORG_NAME, orgName);
        EmailVerificationActivity.open(getActivity(), data);
    }
}
