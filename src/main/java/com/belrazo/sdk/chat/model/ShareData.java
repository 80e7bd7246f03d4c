/*
 * Immutable holder for a share link and a download link, returned unchanged by its two getters;
 * neither argument is validated.
 */
package com.belrazo.sdk.chat.model;

public class ShareData {
    private final String shareLink;
    private final String downloadLink;

    public ShareData(String shareLink, String downloadLink) {
        this.shareLink = shareLink;
        this.downloadLink = downloadLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
