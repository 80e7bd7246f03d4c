/*
 * Reads one role's permission bit mask: each can-method tests a single bit of it through has. Bits
 * 0, 1 and 9 to 11 have no accessor here.
 */
package com.belrazo.binder.model.vo;

/**
 * What the members of one role (owner, editor, viewer) may do in a binder, as a bit mask.
 */
public class BinderMemberPrivileges {

    /** The masks a binder's roles have unless its org sets others. */
    public static final int OWNER_DEFAULT = 16380;
    public static final int EDITOR_DEFAULT = 16364;
    public static final int VIEWER_DEFAULT = 12288;

    private static final int CHAT = 1 << 2;
    private static final int UPLOAD_FILE = 1 << 3;
    private static final int DELETE_OTHERS_MSG = 1 << 4;
    private static final int COMMENT_FILE = 1 << 5;
    private static final int COPY_TO_OTHER_BINDER = 1 << 6;
    private static final int DELETE_OTHERS_FILE_COMMENT = 1 << 7;
    private static final int DELETE_OTHERS_FILE = 1 << 8;
    private static final int DOWNLOAD = 1 << 12;
    private static final int SHARE_CONTENT = 1 << 13;

    /**
     * For example, a mask of CHAT | DOWNLOAD, which is 4 + 4096 = 4100, makes canChat and
     * canDownload true and every other check false.
     */
    private final int mask;

    public BinderMemberPrivileges(int mask) {
        this.mask = mask;
    }

    private boolean has(int bit) {
        // True when the bit is set, whatever the other bits are.
        return (mask & bit) != 0;
    }

    public boolean canChat() {
        return has(CHAT);
    }

    public boolean canUploadFile() {
        return has(UPLOAD_FILE);
    }

    public boolean canDeleteOthersMsg() {
        return has(DELETE_OTHERS_MSG);
    }

    public boolean canCommentFile() {
        return has(COMMENT_FILE);
    }

    public boolean canCopyToOtherBinder() {
        return has(COPY_TO_OTHER_BINDER);
    }

    public boolean canDelOthersFileComment() {
        return has(DELETE_OTHERS_FILE_COMMENT);
    }

    public boolean canDelOthersFile() {
        return has(DELETE_OTHERS_FILE);
    }

    public boolean canDownload() {
        return has(DOWNLOAD);
    }

    public boolean canShareContent() {
        return has(SHARE_CONTENT);
    }
}
