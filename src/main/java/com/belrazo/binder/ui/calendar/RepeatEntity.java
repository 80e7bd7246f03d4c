package com.belrazo.binder.ui.calendar;

import java.util.Date;

/**
 * How a meet repeats, as its recurrence rule says: how often (every interval days, weeks, months or years) and
 * until when.
 */
public class RepeatEntity {

    public static final int FREQUENCY_TYPE_NEVER = 0;
    public static final int FREQUENCY_TYPE_DAILY = 1;
    public static final int FREQUENCY_TYPE_WEEKLY = 2;
    public static final int FREQUENCY_TYPE_MONTHLY = 3;
    public static final int FREQUENCY_TYPE_YEARLY = 4;

    public static final int END_TYPE_NEVER = 0;
    public static final int END_TYPE_DATE = 1;

    private final int mFreqType;
    private final int mInterval;
    private final Date mEndDate;

    public RepeatEntity(int freqType, int interval, Date endDate) {
        mFreqType = freqType;
        mInterval = interval;
        mEndDate = endDate;
    }

    public int getFreqType() {
        return mFreqType;
    }

    public int getInterval() {
        return mInterval;
    }

    public int getEndType() {
        return mEndDate == null ? END_TYPE_NEVER : END_TYPE_DATE;
    }

    public Date getEndDate() {
        return mEndDate;
    }
}
