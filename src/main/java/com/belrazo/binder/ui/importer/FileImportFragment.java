/*
 * Shows a horizontal strip of import sources, either inline or as a bottom-anchored dialog, and
 * forwards taps on them to a listener and to the event bus. onCreate builds the presenter from the
 * binder id and the "REQUEST_FROM" argument, then looks up the meet or chat controller.
 * onViewCreated attaches the adapter and hands the fragment to the presenter, which later calls
 * setListItems. That method sorts the entries by id, wraps them with icons, labels and click
 * handlers, drops those the session config disallows and appends the config's extra entries.
 * Before forwarding a tap, the click handler writes the selected folder into the fragment's own
 * arguments bundle.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * File Import Fragment to display FileImportView
 *
 */
public class FileImportFragment extends DialogFragment implements FileImportView {

    /**
     * Key under which newInstance stores the binder id; getCurrentBinderId reads it back.
     */
    public static final String ARG_CURRENT_BINDER_ID = "current_binder_id";

    private FileImportPresenter presenter;
    private FileImportListAdapter listAdapter;
    private RecyclerView recyclerView;
    private OnFileImportEntryListener fileEntryListener;
    /**
     * Set from outside; when non-null at click time, a copy is wrapped into the arguments under
     * "BinderFolderVO".
     */
    private BinderFolder currentFolder = null;

    /**
     * initSessionControllers fills only one of these two controllers, chosen by requestFrom.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController;
    /**
     * Read from the "REQUEST_FROM" argument, which newInstance does not set; "MEET" selects the
     * meet session path, and the value is also the presenter's upload source filter.
     */
    private String requestFrom;

    /**
     * The listener is kept only in a field, not in the bundle. A null or empty binder id leaves
     * the key out, so getCurrentBinderId returns null and the presenter builds its list without
     * loading a binder.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener delegate, @NonNull String currentBinderId, boolean showAsDialog) {
        FileImportFragment frag = new FileImportFragment();
        frag.setOnFileImportEntryListener(delegate);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", showAsDialog);
        if (!TextUtils.isEmpty(currentBinderId)) {
            args.putString(ARG_CURRENT_BINDER_ID, currentBinderId);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the no-title dialog
        // theme to take effect.
        if (isShownAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }
        // Assumes the arguments are present, as newInstance always sets them; requestFrom stays
        // null unless the caller added "REQUEST_FROM".
        Bundle args = super.getArguments();
        requestFrom = args.getString("REQUEST_FROM");
        // The presenter is created here so that it exists before onViewCreated calls onViewCreate
        // on it.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(),
                getCurrentBinderId(),
                requestFrom);
        presenter.initialize(requestFrom);
        // Runs after requestFrom is assigned because the choice between meet and chat controller
        // depends on it.
        initSessionControllers();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShownAsDialog()) {
            // Dims the background to 60%, spans the full width and sizes the height to the
            // content.
            final Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.6f;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        // Only when a view already exists; it jumps back to the first item 600 ms after start.
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_file_import, container, false);
        if (isShownAsDialog()) {
            // Anchors the dialog at the bottom centre of the screen.
            applyDialogGravity();
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Entries are laid out side by side, so the strip scrolls horizontally.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        listAdapter = new FileImportListAdapter(getActivity());
        recyclerView.setAdapter(listAdapter);

        // onViewCreate either refreshes at once or starts a binder load, and both paths end in
        // setListItems on this fragment.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    /**
     * Affects only clicks made after this call, because the folder is read in onClick.
     */
    public void setCurrentFolder(BinderFolder folder) {
        this.currentFolder = folder;
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener delegate) {
        this.fileEntryListener = delegate;
    }

    @Override
    public void onDestroyView() {
        // The view is detached first, so presenter callbacks arriving after this skip
        // setListItems.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // cleanup unregisters the preference listener and stops the binder interactor; nulling the
        // field makes the later guards skip.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    /**
     * Progress and errors are not shown; these callbacks do nothing.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {
        // Sorts in place, and the presenter passes its own visibleEntries list, so that list is
        // reordered too.
        Collections.sort(entries, entryComparator);
        // Before onViewCreated there is no adapter, and the entries are then dropped.
        if (listAdapter != null) {
            final List<AddFileEntry> addFileEntries = buildAddFileEntries(entries);
            // Filtering happens on the wrapped list, before the array is handed to the adapter.
            removeUnavailableEntries(addFileEntries);
            listAdapter.setEntries(addFileEntries.toArray(new AddFileEntry[0]));
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * False when no arguments were set.
     */
    private boolean isShownAsDialog() {
        return super.getArguments() != null && super.getArguments().getBoolean("show_as_dialog");
    }

    private String getCurrentBinderId() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(ARG_CURRENT_BINDER_ID);
    }

    private void applyDialogGravity() {
        final Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setAttributes(wlp);
    }

    /**
     * Orders entries by ascending id, for example ids 21, 0, 9 become 0, 9, 21; a null first
     * argument is placed before the other.
     */
    private final Comparator<FileImportEntry> entryComparator = new Comparator<FileImportEntry>() {
        @Override
        public int compare(FileImportEntry first, FileImportEntry second) {
            if (first == null) {
                return -1;
            }

            if (second == null) {
                return 1;
            }

            if (first.getId() > second.getId()) {
                return 1;
            } else if (first.getId() < second.getId()) {
                return -1;
            } else if (first.getId() == second.getId()) {
                return 0;
            }

            return 0;
        }
    };

    public void scrollToFirstItem() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Receives the entry id, or the id mapped from a popup menu choice, together with the tapped
     * view and the fragment's arguments bundle.
     */
    public interface OnFileImportEntryListener {
        public void onFileEntryClick(int id, View view, Bundle args);
    }

    /**
     * One instance is created per entry, bound to that entry's id.
     */
    private class EntryClickListener implements View.OnClickListener {
        private final int entryId;

        EntryClickListener(int id) {
            entryId = id;
        }

        @Override
        public void onClick(final View view) {
            // This is the fragment's own arguments bundle, so the edits below persist and are seen
            // by the later getArguments calls in the menu handlers.
            Bundle args = getArguments();
            // The old folder is removed first so that, when currentFolder is null, no folder from
            // an earlier click is sent.
            if (args.containsKey("BinderFolderVO")) {
                args.remove("BinderFolderVO");
            }
            if (currentFolder != null) {
                BinderFolderVO selectFolderVO = new BinderFolderVO();
                selectFolderVO.copyFrom(currentFolder);
                args.putParcelable("BinderFolderVO", Parcels.wrap(selectFolderVO));
            }

            // Id 2 opens a menu instead of forwarding directly: photo maps to 16, video to 17, and
            // any other item to 0.
            if (entryId == 2) {
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The ActionEvent with code 120 is posted before the listener is told,
                        // carrying the same arguments.
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);

                        if (fileEntryListener != null) {
                            int id = 0;
                            if (item.getItemId() == R.id.photo) {
                                id = 16;
                            } else if (item.getItemId() == R.id.video) {
                                id = 17;
                            }
                            fileEntryListener.onFileEntryClick(id, view, getArguments());
                        }

                        return false;
                    }
                });

                popup.inflate(R.menu.menu_addview_gallery);
                popup.show();
            } else if (entryId == 3) {
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);

                        if (fileEntryListener != null) {
                            int id = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                id = 18;
                            } else if (item.getItemId() == R.id.take_video) {
                                id = 19;
                            }
                            fileEntryListener.onFileEntryClick(id, view, getArguments());
                        }

                        return false;
                    }
                });

                popup.inflate(R.menu.menu_addview_camera);
                popup.show();

            } else {

                // For id 21 the presenter's available entries are serialized into the arguments
                // and no event is posted.
                if (entryId == 21) {
                    args.putString("available-entries",
                            RepositoriesFragment.entries2String(presenter.getAvailableEntries()));
                } else {
                    // Every id other than 2, 3 and 21 posts event 120 before the listener is
                    // called.
                    ActionEvent event = new ActionEvent(120);
                    event.setArguments(args);
                    BusProvider.getInstance().post(event);
                }

                if (fileEntryListener != null) {
                    fileEntryListener.onFileEntryClick(entryId, view, args);
                }
            }

        }
    }

    /**
     * Produces one wrapper per entry in the same order; the label resource is resolved to a string
     * here.
     */
    private List<AddFileEntry> buildAddFileEntries(List<FileImportEntry> fies) {
        final List<AddFileEntry> entries = new ArrayList<>(fies.size());
        for (FileImportEntry fie : fies) {
            final int id = fie.getId();
            final int icon = AddFileManager.UIConfig.getIconResId(id);
            final int label = AddFileManager.UIConfig.getLabelResId(id);
            entries.add(new AddFileEntry(id, ApplicationDelegate.getString(label), icon, new EntryClickListener(id)));
        }

        return entries;
    }

    /**
     * Under "MEET" the meet config decides when it allows location; otherwise the chat config
     * decides, and without one the result is false. With "MEET" and location off it falls through
     * to the chat branch, where chatController is null, giving false.
     */
    private boolean isLocationEnabled() {
        boolean locationEnabled = false;
        if(TextUtils.equals(requestFrom, "MEET") && meetSessionController != null && meetSessionController.getMeetSessionConfig().isLocationEnabled()){
                locationEnabled = true;
        }else if (chatController != null && chatController.getChatConfig() != null) {
            ChatConfig chatConfig = chatController.getChatConfig();
            locationEnabled = chatConfig.isLocationEnabled();
        }
        return locationEnabled;
    }

    /**
     * Reads only the chat config, so under "MEET", where no chat controller is looked up, the
     * result is false.
     */
    private boolean isTodoEnabled() {
        boolean todoEnabled = false;
        if (chatController != null && chatController.getChatConfig() != null) {
            ChatConfig chatConfig = chatController.getChatConfig();
            todoEnabled = chatConfig.isTodoEnabled();
        }
        return todoEnabled;
    }

    /**
     * Looks up the controller in the shared registry, keyed by the meet id or the binder id. When
     * the request is not "MEET" and there is no binder id, both controllers stay null.
     */
    private void initSessionControllers(){
        if (TextUtils.equals(requestFrom, "MEET")){
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        }else if (!TextUtils.isEmpty(getCurrentBinderId())) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getCurrentBinderId(), "ChatController");
        }
    }

    private void removeUnavailableEntries(List<AddFileEntry> addFileEntries) {
        if (addFileEntries == null) {
            return;
        }

        // When the provider's user agent equals this fixed string, all filtering is skipped and no
        // extras are appended.
        if (TextUtils.equals("Belrazo Android",
                ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return;
        }

        List<ChatConfig.AddFileEntry> addFileInfoList = null;
        ActionListener<Void> moreFilesActionListener = null;

        // Extras and the more-files listener come from the same controller that isLocationEnabled
        // consults.
        if(TextUtils.equals(requestFrom, "MEET") && meetSessionController != null) {
            if (meetSessionController.getMeetSessionConfig().getExtraAddFileEntries() != null) {
                addFileInfoList = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
            moreFilesActionListener = meetSessionController.getMoreFilesActionListener();
        }else if (chatController != null && chatController.getChatConfig() != null) {
            if (chatController.getChatConfig().getExtraAddFileEntries() != null) {
                addFileInfoList = chatController.getChatConfig().getExtraAddFileEntries();
            }
            moreFilesActionListener = chatController.getMoreFilesActionListener();
        }

        for (Iterator<AddFileEntry> iterator = addFileEntries.iterator(); iterator.hasNext(); ) {
            final AddFileEntry entry = iterator.next();
            // The ids differ, so at most one check matches each entry and iterator.remove runs
            // once per step. Each removal is repeated in the presenter so that its available list,
            // which becomes "available-entries" for id 21, matches the strip.
            if (entry.getId() == 9 && !isLocationEnabled()) {
                iterator.remove();
                if (presenter != null) {
                    presenter.removeFileImportEntry(entry.getId());
                }
            }

            if (entry.getId() == 8 && !isTodoEnabled()) {
                iterator.remove();
                if (presenter != null) {
                    presenter.removeFileImportEntry(entry.getId());
                }
            }

            if (entry.getId() == 21 && moreFilesActionListener == null) {
                iterator.remove();
                if (presenter != null) {
                    presenter.removeFileImportEntry(entry.getId());
                }
            }
        }

        // Extras are added after filtering, so they are never removed. They are built without an
        // id and use their own click listener instead of EntryClickListener.
        if (addFileInfoList != null) {
            for (ChatConfig.AddFileEntry info : addFileInfoList) {
                final AddFileEntry addFileEntry = new AddFileEntry(ApplicationDelegate.getString(info.getLabelStringRes()),
                        info.getIconDrawableRes(),
                        info.getOnClickListener());
                addFileEntries.add(addFileEntry);
            }
        }
    }
}
