package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

/**
 * A file sent for signatures (an object of type "signature_file" under the binder): "sign_status" (0 signee done,
 * 20 waiting for signatures, 30 completed, 40 declined), "creator" member id, and its signees, in signing order,
 * as children of type "signee".
 */
public class SignatureFile extends BinderFile {

    public static final String TYPE = "signature_file";

    public int getSignStatus() {
        return getInt("sign_status");
    }

    public BinderMember getCreator() {
        return getEntity("creator", BinderMember.class);
    }

    /** The first signee who has not signed yet, or null. */
    public BinderSignee getCurrentSignee() {
        for (String id : SdkFactory.getBinderSdk().listChildren(mId, BinderSignee.TYPE)) {
            BinderSignee signee = wrap(mObjectId, id, BinderSignee.class);
            if (!signee.isCompleted()) {
                return signee;
            }
        }
        return null;
    }
}
