package com.belrazo.binder.model.interactor;

/**
 * Answers a request for the public links of a resource, a file or pages.
 */
public interface OnRequestPublicViewUrlCallback {

    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);

    void onRequestPublicViewUrlFailed(int code, String message);
}
