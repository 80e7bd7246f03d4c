/*
 * Stack activity hosting the screen where the user joins or declines an organization. open passes
 * the organization's id and name as extras that become the fragment's arguments.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class JoinBusinessOrgActivity extends MXStackActivity {

    private static final String TAG = JoinBusinessOrgActivity.class.getSimpleName();

    /**
     * Public keys shared with the hosted fragments; the email verification screen also reads
     * ARG_ORG_NAME from its arguments.
     */
    public static String ARG_ORG_ID = "arg_org_id";
    public static String ARG_ORG_NAME = "arg_org_name";
    private JoinBusinessOrgFragment joinFragment;

    public static void open(Context context, String id, String name) {
        Intent intent = new Intent(context, JoinBusinessOrgActivity.class);
        intent.putExtra(ARG_ORG_NAME, name);
        intent.putExtra(ARG_ORG_ID, id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // A fresh start builds and pushes the fragment. After a restore, the existing one is found
        // by tag so it is not pushed twice.
        if (savedInstanceState == null) {
            joinFragment = (JoinBusinessOrgFragment) Fragment.instantiate(this, JoinBusinessOrgFragment.class.getName(), getIntent().getExtras());
            super.push(joinFragment, JoinBusinessOrgFragment.TAG);
        } else {
            joinFragment = (JoinBusinessOrgFragment) super.findFragmentByTag(JoinBusinessOrgFragment.TAG);
        }
    }
}
