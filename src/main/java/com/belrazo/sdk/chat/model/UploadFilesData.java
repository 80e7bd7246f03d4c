/*
 * Groups a list of file strings with a total file size. The list reference is stored as passed, so
 * later changes the caller makes to it show through getFilesList.
 */
package com.belrazo.sdk.chat.model;

import java.util.List;

public class UploadFilesData {
    private List<String> filesList;
    private long currentTotalFileSize;

    public UploadFilesData(long currentTotalFileSize, List<String> filesList) {
        this.filesList = filesList;
        this.currentTotalFileSize = currentTotalFileSize;
    }

    public long getCurrentTotalFileSize() {
        return currentTotalFileSize;
    }

    public List<String> getFilesList() {
        return filesList;
    }
}
