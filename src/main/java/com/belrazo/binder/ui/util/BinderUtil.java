package com.belrazo.binder.ui.util;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.RepeatEntity;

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
        return getDisplayTitle(binder.getName(), binder.getInnerBinder());
    }

    /** The title of the binder the feed is in. */
    public static CharSequence getDisplayTitle(BinderFeed feed) {
        BinderObject binder = feed.getBinderObject();
        return getDisplayTitle(binder.getName(), binder);
    }

    /** The binder's topic, else the names of its other members. */
    public static String getDisplayTitle(BinderObject binder) {
        return getDisplayTitle(binder.getName(), binder);
    }

    private static String getDisplayTitle(String topic, BinderObject binder) {
        if (!topic.isEmpty()) {
            return topic;
        }
        List<String> names = new ArrayList<>();
        for (BinderMember member : binder.getMembers()) {
            if (!member.isMyself()) {
                names.add(UserNameUtil.getActorFullName(member));
            }
        }
        return android.text.TextUtils.join(", ", names);
    }

    public static boolean isSameUserBinder(UserBinder a, UserBinder b) {
        return a != null && b != null && a.getBinderId() != null && a.getBinderId().equals(b.getBinderId());
    }

    /** When the meet began: its start, else its scheduled start. */
    public static long getMeetRealStartTime(UserBinder meet) {
        return meet.getMeetStartTime() > 0 ? meet.getMeetStartTime() : meet.getScheduledStartTime();
    }

    /** When the meet ended: its end, else its scheduled end. */
    public static long getMeetRealEndTime(UserBinder meet) {
        return meet.getMeetEndTime() > 0 ? meet.getMeetEndTime() : meet.getScheduledEndTime();
    }

    /** "Daily", "Every 2 weeks", ... */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity repeat) {
        int[] plurals = {R.plurals.repeat_days, R.plurals.repeat_weeks, R.plurals.repeat_months, R.plurals.repeat_years};
        int freq = repeat.getFreqType();
        if (freq == RepeatEntity.FREQUENCY_TYPE_NEVER) {
            return "";
        }
        return ApplicationDelegate.getQuantityString(plurals[freq - 1], repeat.getInterval(), repeat.getInterval());
    }

    /** The owner may edit a meet of a chat until it starts. */
    public static boolean canEditMeet(UserBinder meet) {
        return meet != null && meet.isMeet() && meet.isOwner() && !meet.isMeetStarted();
    }
}
