package com.belrazo.binder.ui.vo;

/**
 * An entry of the add-file panel by its id (see AddFileManager), and whether the user chose to show it.
 */
public class FileImportEntry {
    /** "More": the rest of the entries, for the user to choose from. */
    public static final FileImportEntry MORE = new FileImportEntry(21, true);

    private final int id;
    private final boolean userEnabled;
    private boolean colorFilter = true;

    public FileImportEntry(int id, boolean userEnabled) {
        this.id = id;
        this.userEnabled = userEnabled;
    }

    public int getId() {
        return id;
    }

    public boolean isUserEnabled() {
        return userEnabled;
    }

    /** Whether the icon takes the colour filter. */
    public void setColorFilter(boolean colorFilter) {
        this.colorFilter = colorFilter;
    }
}
