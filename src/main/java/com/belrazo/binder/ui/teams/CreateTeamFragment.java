/*
 * Collects a team name and hands it to the invite screen. The fragment listens on the Otto bus
 * from onCreate to onDestroy. The action bar arrives through the configure callback from
 * getBarConfiguration. A text watcher then shows a bold "Next" right button only while the topic
 * field holds non-blank text. Tapping that button runs createTeam, which opens the invite activity
 * with the trimmed name. Cancel or back either tears down the whole adaptive UI or pops just this
 * fragment, and a bus event with id 143 also tears the UI down.
 */
package com.belrazo.binder.ui.teams;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.otto.Subscribe;

public class CreateTeamFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private EditText topicEditText;
    private ActionBarView actionBar;

    /**
     * Registering here and unregistering in onDestroy means processEvent receives events only
     * while the fragment exists; the bus would otherwise keep delivering to a destroyed fragment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView comes from MXFragment; attachToRoot is false because the container adds the
        // returned view itself.
        this.mRootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        return this.mRootView;
    }

    public void onClick(View v) {
        int id = v.getId();
        if(R.id.btn_left_text == id) {
            this.close();
        } else if(R.id.btn_right_text == id) {
            this.createTeam();
        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.topicEditText = (EditText)view.findViewById(R.id.et_topic);
        // Shows the soft keyboard on the topic field 500 ms after the view is created.
        this.topicEditText.postDelayed(new Runnable() {
            public void run() {
                if(CreateTeamFragment.this.topicEditText != null) {
                    AndroidUtils.showSoftKeyboard(CreateTeamFragment.this.getActivity(), CreateTeamFragment.this.topicEditText);
                }

            }
        }, 500L);
        this.topicEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // actionBar stays null until configure runs, so edits made before then leave the
                // bar unchanged.
                if(CreateTeamFragment.this.actionBar != null) {
                    // Whitespace-only text counts as empty, so "   " hides Next and " a " shows
                    // it. This is the same blank rule that createTeam applies.
                    if(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())) {
                        CreateTeamFragment.this.actionBar.showRightButtonAsBold(R.string.Next);
                    } else {
                        CreateTeamFragment.this.actionBar.hideRightButton();
                    }
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onResume() {
        // configure always ends by hiding the right button, so this restores Next when the field
        // already holds non-blank text as the fragment resumes.
        if(this.actionBar != null && !TextUtils.isEmpty(this.topicEditText.getText().toString().trim())) {
            this.actionBar.showRightButtonAsBold(R.string.Next);
        }

        super.onResume();
    }

    public static void show(Context context) {
        // Opens the fragment-host activity with this class name as the fragment to show and no
        // arguments.
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), CreateTeamFragment.class.getName(), null);
    }

    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionbar) {
                CreateTeamFragment.this.actionBar = actionbar;
                actionbar.setTitle(R.string.Create_Team);
                // isRootView chooses between a Cancel button, when this fragment is the root, and
                // the default back button.
                if(isRootView) {
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                } else {
                    actionbar.showDefaultBackButton(R.string.Back);
                }

                // Next starts hidden and only appears once the text watcher or onResume sees a
                // non-blank name.
                actionbar.hideRightButton();
            }
        };
    }

    private void close() {
        Activity context = this.getActivity();
        // Only an MXActivity host is handled; with any other host nothing happens, not even hiding
        // the keyboard.
        if(context instanceof MXActivity) {
            UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), this.topicEditText);
            // At the root the whole adaptive UI is destroyed; otherwise only this fragment is
            // popped from the stack.
            boolean bRootView = ((MXActivity)context).isRootView();
            if(bRootView) {
                UIDevice.destroyAdaptiveUI(this.getActivity());
            } else {
                UIDevice.popFragment(context);
            }

        }
    }

    private void createTeam() {
        if(this.topicEditText == null) {
            return;
        }

        String topic = this.topicEditText.getText().toString();
        // Example: "  Sales  " passes and is sent as team_name "Sales", while "   " fails and only
        // refocuses the field.
        if(!TextUtils.isEmpty(topic) && topic.trim().length() != 0) {
            UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), this.topicEditText);
            Bundle data = new Bundle();
            data.putInt("invite_type", 13);
            data.putString("team_name", topic.trim());
            // Passes invite_type 13 and the trimmed name in a Bundle to the invite activity; no
            // fragment class name is given.
            UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.ACTIVITY_INVITE), (String)null, data, true);
        } else {
            this.topicEditText.requestFocus();
        }
    }

    @Subscribe
    public void processEvent(ActionEvent e) {
        int id = e.getId();
        // Only an event with id 143 has an effect; every other id reaches the empty default and is
        // ignored.
        switch(id) {
            case 143:
                UIDevice.destroyAdaptiveUI(this.getActivity());
            default:
        }
    }
}
