package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;

/**
 * Works on one file of a chat.
 */
public class FileControllerImpl implements FileController {
    private final File file;

    public FileControllerImpl(File file) {
        this.file = file;
    }
}
