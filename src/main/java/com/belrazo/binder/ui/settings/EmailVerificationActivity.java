/*
 * Stack activity that hosts the email verification screen. It is started through open, with a
 * bundle that becomes the fragment's arguments.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class EmailVerificationActivity extends MXStackActivity {


    private static final String TAG = EmailVerificationActivity.class.getSimpleName();
    private EmailVerificationFragment verificationFragment;

    public static void open(Context context, Bundle data) {
        Intent intent = new Intent(context, EmailVerificationActivity.class);
        // Every extra, including extra_email_verify_from, is passed on as the fragment's
        // arguments.
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // On first creation the fragment is built from the intent extras and pushed. After a
        // restore, the restored fragment is looked up by tag instead, so no duplicate is pushed.
        if (savedInstanceState == null) {

            verificationFragment = (EmailVerificationFragment) Fragment.instantiate(this, EmailVerificationFragment.class.getName(), getIntent().getExtras());
            super.push(verificationFragment, EmailVerificationFragment.TAG);
        } else {
            verificationFragment = (EmailVerificationFragment) super.findFragmentByTag(EmailVerificationFragment.TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
