package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The entries the user may choose from behind the add-file panel's "More".
 */
public class RepositoriesFragment {

    /**
     * The entries as the user's choice is kept (see {@link AddFileManager.UserConfig}): "2:1,9:0", an id and
     * 1 shown or 0 hidden.
     */
    public static String entries2String(List<FileImportEntry> entries) {
        StringBuilder ids = new StringBuilder();
        for (FileImportEntry entry : entries) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(entry.getId()).append(':').append(entry.isUserEnabled() ? 1 : 0);
        }
        return ids.toString();
    }
}
