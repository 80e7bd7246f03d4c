package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * How the screens name and compare binders.
 */
public final class BinderUtil {

    private BinderUtil() {
    }

    /** The binder's name, else the names of its other members. */
    public static String getDisplayTitle(UserBinder binder) {
        String topic = binder.getName();
        if (!topic.isEmpty()) {
            return topic;
        }
        List<String> names = new ArrayList<>();
        for (BinderMember member : binder.getInnerBinder().getMembers()) {
            if (!member.isMyself()) {
                names.add(UserNameUtil.getActorFullName(member));
            }
        }
        return android.text.TextUtils.join(", ", names);
    }

    public static boolean isSameUserBinder(UserBinder a, UserBinder b) {
        return a != null && b != null && a.getBinderId() != null && a.getBinderId().equals(b.getBinderId());
    }
}
