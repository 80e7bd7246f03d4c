/*
 * Translates errors in two steps: convertToSDKErrorCode maps an internal code to one of five SDK
 * codes, and convertToSDKErrorMessage maps an SDK code to its text. Callers chain the two, passing
 * the first result to the second.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.isdk.MxBinderSdk;

/**
 * Maps the internal error codes of the model layer to the SDK's error codes and messages.
 */
public class ErrorCodeUtils {

    public static final int SDK_ERROR_UNKNOWN = 1;
    public static final int SDK_ERROR_INVALID_PARAMS = 2;
    public static final int SDK_ERROR_AUTHENTICATION_FAILED = 3;
    public static final int SDK_ERROR_NOT_FOUND = 4;
    public static final int SDK_ERROR_CONFLICT = 5;

    public static int convertToSDKErrorCode(int internalCode) {
        switch (internalCode) {
            case MxBinderSdk.ERROR_BAD_REQUEST:
                return SDK_ERROR_INVALID_PARAMS;
            case MxBinderSdk.ERROR_UNAUTHORIZED:
                return SDK_ERROR_AUTHENTICATION_FAILED;
            case MxBinderSdk.ERROR_NOT_FOUND:
                return SDK_ERROR_NOT_FOUND;
            case MxBinderSdk.ERROR_CONFLICT:
                return SDK_ERROR_CONFLICT;
            // Any internal code not listed above becomes 1 (unknown), so every input still yields
            // a valid SDK code.
            default:
                return SDK_ERROR_UNKNOWN;
        }
    }

    /**
     * Expects a code from convertToSDKErrorCode: any value outside 2 to 5, including 1, gives
     * "Unknown error".
     */
    public static String convertToSDKErrorMessage(int sdkCode) {
        switch (sdkCode) {
            case SDK_ERROR_INVALID_PARAMS:
                return "Invalid parameters";
            case SDK_ERROR_AUTHENTICATION_FAILED:
                return "Authentication failed";
            case SDK_ERROR_NOT_FOUND:
                return "Not found";
            case SDK_ERROR_CONFLICT:
                return "Conflict";
            default:
                return "Unknown error";
        }
    }
}
