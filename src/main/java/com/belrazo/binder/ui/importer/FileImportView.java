package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The add-file panel: shows the entries it is handed.
 */
public interface FileImportView extends MvpView {

    void setListItems(List<FileImportEntry> entries);
}
