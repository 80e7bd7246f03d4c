package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The people a message mentions: the input offers the chat's members and bots after an "@", and the ids of those
 * named as "@name" in the text go with the message.
 */
public final class MentionedPeopleUtil {

    private MentionedPeopleUtil() {
    }

    /** The chat's members (bots aside) become the members the input offers. */
    @SuppressWarnings("unchecked")
    public static void addBinderMembers(MentionedPeopleAdapter adapter, List<BinderMember> members) {
        List<BinderMember> people = new ArrayList<>();
        for (BinderMember member : members) {
            if (!(member instanceof Bot) && !member.isMyself()) {
                people.add(member);
            }
        }
        adapter.setValues(BinderMember.class, people);
    }

    /** The chat's bots become the bots the input offers. */
    @SuppressWarnings("unchecked")
    public static void addBots(MentionedPeopleAdapter adapter, List<Bot> bots) {
        adapter.setValues(Bot.class, bots);
    }

    /** The user ids of the candidates that the text names as "@name". */
    public static List<String> getMentionedUserIds(String text, List<?> candidates) {
        List<String> ids = new ArrayList<>();
        for (Object candidate : candidates) {
            UserObject user = (UserObject) candidate;
            String name = UserNameUtil.getActorFullName(user);
            if (!name.isEmpty() && text.contains("@" + name) && !ids.contains(user.getUserId())) {
                ids.add(user.getUserId());
            }
        }
        return ids;
    }
}
