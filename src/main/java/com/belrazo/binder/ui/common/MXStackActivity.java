package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Hosts one fragment under an action bar: the fragment named in the intent, with its arguments, or the one a
 * subclass pushes. A fragment that is a SimpleBarConfigurationFactory sets up the bar, and one that is a
 * View.OnClickListener hears its buttons.
 */
public class MXStackActivity extends MXActivity {

    public static final String EXTRA_FRAGMENT_CLASS = "extra_fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "extra_fragment_args";

    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stack);
        actionBar = (ActionBarView) findViewById(R.id.navigation_bar);
        addPrimaryFragmentToStack(savedInstanceState);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.stack_container);
        if (restored != null) {
            configureActionBar(restored);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                configureActionBar(getSupportFragmentManager().findFragmentById(R.id.stack_container));
            }
        });
    }

    /** Pushes the fragment the intent names; subclasses push their own. */
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (savedInstanceState == null && fragmentClass != null) {
            push(Fragment.instantiate(this, fragmentClass, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS)),
                    fragmentClass);
        }
    }

    public void push(Fragment fragment, String tag) {
        push(fragment, tag, false);
    }

    /** Shows the fragment in place of the current one; with addToBackStack, Back brings the current one back. */
    public void push(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.stack_container, fragment, tag);
        if (addToBackStack) {
            // Runs once the current transactions are done; the back-stack listener sets up the bar then.
            transaction.addToBackStack(tag).commit();
        } else {
            transaction.commitNow();
            configureActionBar(fragment);
        }
    }

    /** Back goes to the chat shown first (it closes what it has open), then to the stack. */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.stack_container);
        if (shown instanceof BinderFragment && ((BinderFragment) shown).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void configureActionBar(Fragment fragment) {
        if (fragment instanceof SimpleBarConfigurationFactory) {
            actionBar.setActionBarConfiguration(
                    ((SimpleBarConfigurationFactory) fragment).getBarConfiguration(isRootView()));
        }
        if (fragment instanceof View.OnClickListener) {
            actionBar.setOnClickListener((View.OnClickListener) fragment);
        }
    }
}
