/*
 * Lists the binders the user can edit, with live search, and forwards a chosen binder to a folder,
 * page or file chooser according to the fragment arguments. The presenter is created in onCreate,
 * attached in onViewCreated, and asked to load in onActivityCreated; it delivers its results
 * through updateBinders. updateBinders removes the source binder, read-only binders and chats
 * rejected by the ToolKit filter before filling the adapter. A create-binder dialog passes the
 * typed name to the presenter, and on success the new binder is selected as if tapped.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ToolKit;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter> implements
        View.OnClickListener, View.OnFocusChangeListener, SimpleBarConfigurationFactory, SelectBinderView {
    public static final String TAG = "select_binder_fragment";

    /**
     * Argument keys read from getArguments(); each should* helper applies its own default when the
     * key or the whole bundle is missing.
     */
    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    public static final String ARG_SHOW_PAGES = "show_pages";
    public static final String ARG_SHOW_FILES = "show_files";
    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public static final String ARG_SHOW_BINDER_DIRECTLY = "show_binder_directly";

    /**
     * Set to null in onDestroy, which is why the search and scroll listeners check it before use.
     */
    protected BindersAdapter mTopicListAdapter;
    private ClearableEditText searchEditText;

    protected SelectBinderPresenter mPresenter;
    /**
     * Comes from the "sourceBoardId" argument; it marks the current binder in the adapter and is
     * removed from the list when hasCurrentBinder is false.
     */
    private String sourceBinderId = null;

    /**
     * Comes from the "UserBinderVO" argument and is only used to prefill the create dialog with a
     * copy name.
     */
    private UserBinder initialBinder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBinderId = getSourceBinderId();
        initialBinder = getInitialBinder();

        mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected void bindView(View view, Context context, int position) {
                UserBinder userBinder = super.getItem(position);
                if (userBinder == null) {
                    return;
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                String title = BinderUtil.getDisplayTitle(userBinder);
                if(TextUtils.isEmpty(title))
                    title = "";
                holder.text.setText(title);

                // Writable binders are drawn in black and others in mxCommon5, using the same rule
                // as selection.
                holder.text.setTextColor(ApplicationDelegate.getColor(
                        canWrite(userBinder) ? android.R.color.black : R.color.mxCommon5));
                holder.cover.showCover(userBinder);
                holder.accessory.setVisibility(
                        isCellAccessoryVisible(userBinder) ? View.VISIBLE : View.GONE);
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int layout) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The holder is kept in the view's tag so bindView reuses the lookups; the view is
                // registered with ImageRecycler so onDestroy can release it.
                View v = inflater.inflate(R.layout.item_select_binder, null);
                ViewHolder holder = new ViewHolder();
                holder.cover = (BinderCoverContainer) v.findViewById(R.id.layout_cover);
                holder.text = (TextView) v.findViewById(R.id.title);
                holder.accessory = (ImageView) v.findViewById(R.id.accessory);
                v.setTag(holder);
                ImageRecycler.addAdapterView(this, v);
                return v;
            }
        };
        mTopicListAdapter.setCurrentBinderId(sourceBinderId);
        super.setListAdapter(mTopicListAdapter);

        mPresenter = new SelectBinderPresenterImpl();
        // The presenter starts without data; binders are fetched later through loadBinders.
        mPresenter.initialize(null);
    }

    /**
     * Both the accessory arrow and permission to select use this check, so a subclass that
     * overrides it changes both.
     */
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return canWrite(binder);
    }

    protected boolean canWrite(UserBinder binder) {
        // Any access type at or above ACCESS_EDITOR counts as writable; a null binder never does.
        return binder != null && binder.getAccessType() >= BinderMember.ACCESS_EDITOR;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Images held by recycled rows are released before the adapter reference is dropped.
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {
            }

            @Override
            public void onTextChanged(String text) {
                if (mTopicListAdapter != null) {
                    // The filter string must be set before filter() runs. Clearing the text to
                    // empty also hides the keyboard.
                    mTopicListAdapter.setFilterString(text);
                    mTopicListAdapter.filter();
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(this);
        View createBinder = view.findViewById(R.id.btn_create_binder);
        // The button is hidden unless the argument is explicitly true; with no arguments it stays
        // hidden.
        createBinder.setVisibility(getArguments() != null && getArguments().getBoolean(ARG_SHOW_CREATE_BINDER)
                ? View.VISIBLE : View.GONE);
        createBinder.setOnClickListener(this);

        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                if (mTopicListAdapter == null) {
                    return;
                }
                // While the list moves the adapter is told it is scrolling. Back at idle the flag
                // is cleared and notifyDataSetChanged rebinds the visible rows.
                if (lastScrollState == SCROLL_STATE_IDLE) {
                    mTopicListAdapter.setScrolling(false);
                    mTopicListAdapter.notifyDataSetChanged();
                } else {
                    mTopicListAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // The presenter is attached only after the widgets are wired; loading waits until
        // onActivityCreated.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }

    protected void reloadData() {
        if(mPresenter != null) {
            mPresenter.loadBinders();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position > getListAdapter().getCount()) {
            return;
        }

        // The keyboard is hidden before navigating so it does not stay over the next screen.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        UserBinder item = (UserBinder) getListAdapter().getItem(position);
        if (item == null) {
            return;
        }

        onBoardSelected(item);
    }

    /**
     * Called when the user selects a binder.
     *
     * @param binder
     *            the selected binder
     */
    protected void onBoardSelected(UserBinder binder) {
        // Read-only binders are rejected with a warning. This also covers direct calls from
        // updateBinders and onNewBinderCreateSuccess.
        if (!isCellAccessoryVisible(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        Bundle args = new Bundle();
        // Incoming arguments are copied so flags such as ARG_SHOW_PAGES reach the next chooser,
        // and UserBinderVO is replaced by the selected binder.
        Bundle origin = super.getArguments();
        if (origin != null) {
            args.putAll(origin);
        }

        args.remove("UserBinderVO");
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));

        // Folders take precedence, then pages, then files; if none applies nothing is pushed. With
        // null arguments, folders and pages are false and files is true, so the file chooser
        // opens.
        if (shouldShowFoldersOnly()) {
            SelectFolderFragment f = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), f, args, true, SelectFolderFragment.TAG);
        } else if (shouldShowPages()) {
            args.putString("binder_id", binder.getBinderId());
            SelectPageFragment f = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), f, args, true);
        } else if (shouldShowFiles()) {
            args.putString("binder_id", binder.getBinderId());
            SelectFilesFragment f = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), f, args, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This is the right bar button, labeled Cancel by getBarConfiguration.
        if (id == R.id.btn_right_text) {// Cancel
            // Close the adaptive UI.
            closeAdaptiveUI();
        } else if (id == R.id.btn_create_binder) {
            // The "create_binder_dlg" tag is how getView and onClickPositive recognise this
            // dialog, since this fragment supplies both the view and the button handling.
            showDialog(new AlertDialogFragment.Builder(getActivity()).setTitle(R.string.New_Binder).setView(this)
                    .setPositiveButton(R.string.Done, this).setNegativeButton(R.string.Cancel, this)
                    .setShowSoftKeyboard(true).create(), "create_binder_dlg");
        }
    }

    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        String dlgTag = dialogFragment.getTag();
        if ("create_binder_dlg".equals(dlgTag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etBinderName = (EditText) view.findViewById(R.id.editText);

            // The name is prefilled from the _s_Copy string and fully selected, so typing replaces
            // it.
            if (initialBinder != null) {
                String newName = getString(R.string._s_Copy, initialBinder.getName());
                etBinderName.setText(newName);
                etBinderName.setSelection(0, newName.length());
            }
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String dlgTag = dialogFragment.getTag();
        if ("create_binder_dlg".equals(dlgTag)) {
            EditText etBinderName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String binderName = etBinderName.getText().toString();
            // An empty name creates nothing; the keyboard is hidden either way.
            if (!TextUtils.isEmpty(binderName)) {
                if(mPresenter != null) {
                    mPresenter.createBinder(binderName);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), etBinderName);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select_Binder);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), view);
        }
    }

    private String getSourceBinderId() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("sourceBoardId");
    }

    /**
     * retrieve if show current binder
     * 
     * @return whether it should show current binder.
     */
    protected boolean hasCurrentBinder() {
        // With the feature flag off this is always false, whatever the arguments say. With the
        // flag on and no arguments it is true, and the argument itself defaults to true.
        if(!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select))
            return false;
                
        if (super.getArguments() == null) {
            return true;
        }
        
        return super.getArguments().getBoolean(SelectBinderFragment.ARG_SHOW_CURRENT_BINDER, true);        
    }

    private boolean shouldShowFiles() {
        if (super.getArguments() == null) {
            // Files is the only choice that defaults to true without arguments; with arguments the
            // key defaults to false.
            return true;
        }
        return super.getArguments().getBoolean(SelectBinderFragment.ARG_SHOW_FILES, false);
    }

    private boolean shouldShowPages() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean(SelectBinderFragment.ARG_SHOW_PAGES, false);
    }

    private boolean shouldShowBinderDirectly() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean(SelectBinderFragment.ARG_SHOW_BINDER_DIRECTLY, false);
    }

    /* Return the chats filter used when selecting a binder */
    private ToolKit.ChatsFilter getChatsFilter() {
        return ToolKit.getSelectChatsFilter();
    }

    @Override
    public void updateBinders(Collection<UserBinder> items) {
        // With exactly one binder and the direct flag set, that binder is selected before any
        // filtering, and the list is still filled below.
        if (items != null && items.size() == 1 && shouldShowBinderDirectly()) {
            for (Iterator<UserBinder> iterator = items.iterator(); iterator.hasNext();) {
                UserBinder userBinder = iterator.next();
                onBoardSelected(userBinder);
            }
        }

        mTopicListAdapter.clear();

        // Filter current binder if set.
        if (!hasCurrentBinder() && items != null) {
            for (Iterator<UserBinder> iterator = items.iterator(); iterator.hasNext();) {
                UserBinder userBinder = iterator.next();
                if (!TextUtils.isEmpty(sourceBinderId)
                        && TextUtils.equals(userBinder.getBinderId(), sourceBinderId)) {
                    iterator.remove();
                    break;
                }
            }
        }
        
        // remove read only binder
        if (items != null && items.size() > 0) {
            for (Iterator<UserBinder> iterator = items.iterator(); iterator.hasNext();) {
                UserBinder userBinder = iterator.next();
                if (!canWrite(userBinder)) {
                    iterator.remove();
                }
            }
        }

        // Filter unnecessary Chats.
        ToolKit.ChatsFilter filter = getChatsFilter();
        if (filter != null && items != null) {
            List<Chat> chats = UserBinderUtils.convertUserBinders2Chats(new ArrayList<UserBinder>(items));
            chats = filter.filter(chats);
            if (chats != null) {
                items = UserBinderUtils.convertChats2UserBinders(chats);
            }
        }

        // finally, add all to adapter
        if (items != null) {
            // The list is sorted after adding and then refreshed, so the order does not depend on
            // the presenter's order.
            mTopicListAdapter.addAll(items);
        }
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    /**
     * Close the adaptive UI
     */
    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean shouldShowFoldersOnly() {
        if (super.getArguments() == null) {
            return false;
        }
        // No default is given, so a missing key reads as false.
        return super.getArguments().getBoolean(SelectBinderFragment.ARG_ONLY_SHOW_FOLDERS);
    }

    private UserBinder getInitialBinder() {
        if (getArguments() == null) {
            return null;
        }
        // Reads the same key that onBoardSelected writes for the next chooser.
        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            return userBinderVO.toUserBinder();
        }

        return null;
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        // The new binder is pushed to the next chooser when writable, and the list is reloaded to
        // include it.
        onBoardSelected(binder);
        reloadData();
    }

    @Override
    public void onNewBinderCreateFailed(int errCode, String errMsg) {

    }
}
