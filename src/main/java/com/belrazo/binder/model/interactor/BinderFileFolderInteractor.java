package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The files, folders and signature files of one binder.
 */
public interface BinderFileFolderInteractor extends Interactor {

    /** Hears the binder's signature files that were created, updated or deleted. */
    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }

    /** Scopes the interactor to the binder (its object id) and the folder (null: top level). */
    void init(BinderObject binder, BinderFolder folder, OnSignatureFileCallback callback);

    void cleanup();

    /** Hands back the signature files; later changes reach the OnSignatureFileCallback. */
    void subscribeSignatureFiles(Callback<List<SignatureFile>> callback);

    /** Answers with the public links of the files, or else of the pages. */
    void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback callback);

    /** Mails the public links of the folders, files or pages to the addresses, with the message (may be null). */
    void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                            List<String> emails, String message, Callback<Void> callback);

    /**
     * Copies the files into another binder's folder (null: its top level); a feed there tells of each copy unless
     * suppressFeed. With replace, a file of that name in the folder gets the new content instead.
     */
    void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder folder, boolean suppressFeed,
                   boolean replace, Callback<List<BinderFile>> callback);

    /** Copies the pages, as one new file named after the first page's file, as copyFiles does. */
    void copyPages(List<BinderPage> pages, UserBinder target, BinderFolder folder, boolean suppressFeed,
                   boolean replace, Callback<Void> callback);

    void deleteFiles(List<BinderFile> files, Callback<Void> callback);
}
