package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction (a form or an approval sent to members) of a binder: an object of type "transaction" ("title",
 * "content", "creator" member id, "expiry_date" ms, "display_status" JSON, "references" ids) whose steps are its
 * children of type "step" ("assignee" member id, "is_completed").
 */
public class BinderTransaction extends EntityBase {

    public static final String TYPE = "transaction";

    /** One step of a transaction. */
    public static class Step extends EntityBase {

        public static final String TYPE = "step";

        public BinderMember getAssignee() {
            return getEntity("assignee", BinderMember.class);
        }

        public boolean isCompleted() {
            return getBoolean("is_completed");
        }
    }

    /** The transaction's number on the server. */
    public long getSequence() {
        return getLong("sequence");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getContent() {
        return getString("content");
    }

    public BinderMember getCreator() {
        return getEntity("creator", BinderMember.class);
    }

    public long getExpiryDate() {
        return getLong("expiry_date");
    }

    public boolean isExpired() {
        long expiry = getExpiryDate();
        return expiry > 0 && expiry < System.currentTimeMillis();
    }

    public JSONObject getDisplayStatus() {
        try {
            return new JSONObject(getString("display_status").isEmpty() ? "{}" : getString("display_status"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public List<Step> getSteps() {
        List<Step> steps = new ArrayList<>();
        for (String id : SdkFactory.getBinderSdk().listChildren(mId, Step.TYPE)) {
            steps.add(wrap(mObjectId, id, Step.class));
        }
        return steps;
    }

    public List<BinderReference> getReferences() {
        return getEntities("references", BinderReference.class);
    }

    /** A step not completed yet is assigned to the signed-in user. */
    public boolean isAssignedToMe() {
        for (Step step : getSteps()) {
            BinderMember assignee = step.getAssignee();
            if (!step.isCompleted() && assignee != null && assignee.isMyself()) {
                return true;
            }
        }
        return false;
    }
}
