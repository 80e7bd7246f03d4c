package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * Builds the entries of the add-file panel.
 */
public interface FileImportPresenter extends MvpPresenter<FileImportView, String> {

    /** Every entry the filters allow, whether or not the user chose to show it. */
    List<FileImportEntry> getAvailableEntries();

    /** Drops the entry from the available ones (the panel found its feature off). */
    void removeFileImportEntry(int id);
}
