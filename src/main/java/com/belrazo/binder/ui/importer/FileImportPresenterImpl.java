/*
 * Builds the list of import sources for a view and rebuilds it whenever the inputs change. With a
 * binder id it first loads the binder and fetches the owner's capabilities, whose "tags" become
 * the org filter. Without one it builds the list at once. refreshEntries keeps an entry only if
 * four gates all allow it, then splits the result into availableEntries (every allowed entry) and
 * visibleEntries (the ones the user turned on) and pushes the visible list to the attached view. A
 * change to the "ids-v2" preference triggers the same rebuild, so the list follows the user's
 * settings while the presenter stays registered between initialize and cleanup.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation for interface FileImportPresenter
 *
 */
public class FileImportPresenterImpl
        implements FileImportPresenter, SharedPreferences.OnSharedPreferenceChangeListener, BinderInteractor.OnBinderCallback {
    private static final String TAG = FileImportPresenterImpl.class.getSimpleName();
    private final SharedPreferences preferences;
    /**
     * Every allowed entry whether the user enabled it or not; the fragment serializes it for the
     * id 21 entry and trims it through removeFileImportEntry.
     */
    private final List<FileImportEntry> availableEntries;
    /**
     * Passed by reference to the view, which sorts it in place.
     */
    private final List<FileImportEntry> visibleEntries = new ArrayList<>();
    private final AddFileManager.UploadSourceConfig uploadFilter;
    private final String currentBinderId;
    private BinderInteractor binderInteractor;
    private FileImportView view;
    /**
     * Has no tags until the owner capabilities arrive; it is replaced only when the response
     * contains "tags".
     */
    private AddFileManager.OrgConfig orgConfig = new AddFileManager.OrgConfig(null);

    public FileImportPresenterImpl(Context context, String currentBinderId, String uploadFromId) {
        this.availableEntries = new ArrayList<>(20);
        this.currentBinderId = currentBinderId;
        this.uploadFilter = new AddFileManager.UploadSourceConfig(uploadFromId);
        // Registration on this store begins in initialize and ends in cleanup.
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    @Override
    public void initialize(String from) {
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;
        visibleEntries.clear();
        // Without a binder id there are no owner tags to wait for, so the list is built
        // immediately with the default org config.
        if (TextUtils.isEmpty(currentBinderId)) {
            refreshEntries();
        } else {
            binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(this);
            // The load result comes back through onBinderLoadSuccess, which fetches capabilities
            // and then refreshes.
            binderInteractor.load(currentBinderId, null);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only this key rebuilds the list; changes to other keys are logged and ignored.
        if ("ids-v2".equals(key)) {
            refreshEntries();
        }
    }

    @Override
    public List<FileImportEntry> getAvailableEntries() {
        return availableEntries;
    }

    @Override
    public void onBinderLoadSuccess(boolean fullLoad) {
        fetchOwnerCapabilities();
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String msg) {
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> binderMembers) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    /**
     * Skipped once cleanup has cleared the interactor. Success and error both end in
     * refreshEntries, so the list is built even when the fetch fails, just with the previous org
     * config.
     */
    private void fetchOwnerCapabilities() {
        if (binderInteractor != null) {
            Log.i(TAG, "FileImport fetchOwnerCap getOrgId = {}, getOrgName = {}", MyProfileInteractorImpl.getInstance().getOrgId(), MyProfileInteractorImpl.getInstance().getOrgName());
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> map) {
                    handleResponse(map);
                }

                private void handleResponse(Map<String, Object> response) {
                    Log.i(TAG, "FileImport fetchOwnerCap response = {}", response);
                    if (response.containsKey("tags")) {
                        // The tags value is cast unchecked to a string map.
                        Map<String, String> tags = (Map<String, String>) response.get("tags");
                        orgConfig = new AddFileManager.OrgConfig(tags);
                    }

                    refreshEntries();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    refreshEntries();
                }
            });
        }
    }

    /**
     * Entry 0 comes first and is always visible when allowed. The entries in SAVE_ID_MAP follow in
     * key order, and the More entry is appended last when id 21 is allowed. For example, an
     * allowed entry that the user turned off goes into availableEntries only.
     */
    private void refreshEntries() {
        final SparseBooleanArray userEnabled = AddFileManager.UserConfig.read(preferences);
        visibleEntries.clear();
        availableEntries.clear();
        if (isEntryAllowed(0)) {
            visibleEntries.add(new FileImportEntry(0, false));
        }
        final int size = AddFileManager.UserConfig.SAVE_ID_MAP.size();
        for (int i = 0; i < size; i++) {
            final int entryId = AddFileManager.UserConfig.SAVE_ID_MAP.keyAt(i);
            if (isEntryAllowed(entryId)) {
                boolean isUserEnabled = AddFileManager.UserConfig.isUserEnabled(entryId, userEnabled);
                Log.i(TAG, "FileImport isUserEnabled = {}", isUserEnabled);
                final FileImportEntry entry = new FileImportEntry(entryId, isUserEnabled);
                availableEntries.add(entry);
                if (isUserEnabled) {
                    // Cloud storage entries are marked to skip the colour filter.
                    if (AddFileManager.isCloudStorageEntry(entryId)) {
                        entry.setColorFilter(false);
                    }
                    visibleEntries.add(entry);

                }
            }
        }

        if (isEntryAllowed(21)) {// append More Entry
            visibleEntries.add(FileImportEntry.MORE);
        }

        // With no view attached, the lists are still rebuilt but nothing is pushed.
        if (view != null) {
            view.setListItems(visibleEntries);
        }
    }

    @Override
    public void removeFileImportEntry(int id) {
        if (availableEntries != null) {
            for (Iterator<FileImportEntry> iterator = availableEntries.iterator(); iterator.hasNext(); ) {
                final FileImportEntry fileImportEntry = iterator.next();
                if (fileImportEntry.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * All four gates must allow the id; the return statement stops at the first gate that refuses,
     * while the log line evaluates all four.
     */
    private boolean isEntryAllowed(int entryId) {
        Log.i(TAG, "FileImport entryId = {} - {} - {} - {} - {}, ",
                entryId,
                uploadFilter.isEnabled(entryId),
                orgConfig.isEnabled(entryId),
                AddFileManager.AppConfig.isEnabled(entryId),
                AddFileManager.FeatureConfig.isEnabled(entryId));
        return uploadFilter.isEnabled(entryId)
                && orgConfig.isEnabled(entryId)
                && AddFileManager.AppConfig.isEnabled(entryId)
                && AddFileManager.FeatureConfig.isEnabled(entryId);
    }
}
