/*
 * Holds one schedule profile: ids, a status reference, start and end times and dates as strings,
 * weekly, monthly and yearly repeat switches, seven per-day flags and a sender type. Flags are
 * stored as ints, and each boolean accessor treats only exactly 1 as true, so any other stored
 * value reads as false. Time and date strings are turned into int arrays or epoch millis through
 * ScheduleUtils, with -1 returned when parsing fails. equals, hashCode and toString cover all
 * twenty-five fields, and many of them have setters, so an instance's hash changes whenever one of
 * those setters runs.
 */
package app.contacts.model;

import android.text.format.Time;
import app.animation.ScheduleUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ProfilesData {
    /**
     * Nullable; the setter stores whatever it is given, and equals and hashCode treat null as a
     * value of its own.
     */
    private String bluetoothDevices;
    /**
     * Only ever read or written as a raw int here; no boolean accessor interprets it.
     */
    private int hasAlarm;
    private String endDate;
    private String endTime;
    /**
     * The default-profile constructor sets this to 1 and the no-argument constructor to 0;
     * isDefault() is true only for exactly 1.
     */
    private int isDefault;
    /**
     * Weekly repeat switch, kept apart from the per-day flags: isRepeat() reads only this field,
     * never repeat0 to repeat6.
     */
    private int isRepeat;
    private int isTemporary;
    private int lastRunId;
    /**
     * Boxed so that a profile without an id can hold null; every constructor except the full one
     * and the copy one leaves it null, and hashCode maps null to 0.
     */
    private Integer profileId;
    private int repeatMonthly;
    private int repeatYearly;
    /**
     * repeat0 to repeat6 hold one flag per day index 0 to 6, reached through isRepeatDay and
     * setRepeatDay; those setters write only 0 or 1, but the full constructor stores any int it
     * receives.
     */
    private int repeat0;
    private int repeat1;
    private int repeat2;
    private int repeat3;
    private int repeat4;
    private int repeat5;
    private int repeat6;
    /**
     * Compared against 3 in isManualRun and 4 in isBluetoothRun; no other value is interpreted
     * here.
     */
    private int senderType;
    /**
     * startDate and startTime may be null when set through a constructor, but become "" when null
     * passes through setStartTime or updateStartDate.
     */
    private String startDate;
    private String startTime;
    /**
     * The no-argument constructor sets this to -1, while the other constructors take it from the
     * caller.
     */
    private int statusId;
    private int statusType;
    private int active;
    private int working;

    /**
     * Stores every argument as given, with no null checks or range checks; each of the other three
     * constructors routes through here.
     */
    public ProfilesData(Integer profileId, int statusId, int statusType, int active, int working, String startTime, String endTime, String startDate, String endDate,
            int hasAlarm, int isRepeat, int repeat0, int repeat1, int repeat2, int repeat3, int repeat4, int repeat5, int repeat6, int isDefault, int repeatMonthly, int repeatYearly,
            int lastRunId, int senderType, int isTemporary, String bluetoothDevices) {
        this.profileId = profileId;
        this.statusId = statusId;
        this.statusType = statusType;
        this.active = active;
        this.working = working;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDate = startDate;
        this.endDate = endDate;
        this.hasAlarm = hasAlarm;
        this.isRepeat = isRepeat;
        this.repeat0 = repeat0;
        this.repeat1 = repeat1;
        this.repeat2 = repeat2;
        this.repeat3 = repeat3;
        this.repeat4 = repeat4;
        this.repeat5 = repeat5;
        this.repeat6 = repeat6;
        this.isDefault = isDefault;
        this.repeatMonthly = repeatMonthly;
        this.repeatYearly = repeatYearly;
        this.lastRunId = lastRunId;
        this.senderType = senderType;
        this.isTemporary = isTemporary;
        this.bluetoothDevices = bluetoothDevices;
    }

    // Default profile starting at the given time and date
    public ProfilesData(int statusId, int statusType, int senderType, String startTimeString, String startDateString) {
        // Leaves profileId, endTime, endDate and bluetoothDevices null, sets isDefault to 1 and
        // every other flag and counter to 0, so isActive(), isWorking() and isRepeating() all
        // return false until changed.
        this(null, statusId, statusType, 0, 0, startTimeString, null, startDateString, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, senderType,
                0, null);
    }

    public ProfilesData() {
        // Blank profile: statusId -1 and everything else 0 or null, so isDefault(), isActive() and
        // every repeat check return false.
        this(null, -1, 0, 0, 0, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null);
    }

    public ProfilesData(ProfilesData profile) {
        // Field-by-field copy through the full constructor; every field is a primitive, a String
        // or an Integer, all immutable, so a later setter call on either instance doesn't show in
        // the other.
        this(profile.profileId, profile.statusId, profile.statusType, profile.active, profile.working, profile.startTime, profile.endTime, profile.startDate, profile.endDate,
                profile.hasAlarm, profile.isRepeat, profile.repeat0, profile.repeat1, profile.repeat2, profile.repeat3, profile.repeat4, profile.repeat5, profile.repeat6,
                profile.isDefault, profile.repeatMonthly, profile.repeatYearly, profile.lastRunId, profile.senderType, profile.isTemporary, profile.bluetoothDevices);
    }

    public final Integer getProfileId() {
        return this.profileId;
    }

    public final int getStatusId() {
        return this.statusId;
    }

    public final void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public final int getStatusType() {
        return this.statusType;
    }

    /**
     * Same value as getStatusType.
     */
    public final int getStatusTypeId() {
        return this.statusType;
    }

    public final void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public final int getActive() {
        return this.active;
    }

    public final void setActive(int active) {
        this.active = active;
    }

    public final int getWorking() {
        return this.working;
    }

    /**
     * True only when working is exactly 1; a stored 2 reads false.
     */
    public final boolean isWorking() {
        return this.working == 1;
    }

    public final String getStartTime() {
        return this.startTime;
    }

    /**
     * Same value as getStartTime.
     */
    public final String getStartTimeString() {
        return this.startTime;
    }

    public final void setStartTime(String time) {
        // Replaces null with "", so after this call startTime is never null, unlike setStartDate,
        // which keeps null.
        this.startTime = time == null ? "" : time;
    }

    public final String getStartDate() {
        return this.startDate;
    }

    public final String getStartDateString() {
        return this.startDate;
    }

    /**
     * Stores null as is; updateStartDate is the variant that turns null into "".
     */
    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void updateStartDate(String date) {
        this.startDate = date == null ? "" : date;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    public final String getEndDateString() {
        return this.endDate;
    }

    /**
     * Stores null as is; updateEndDate is the variant that turns null into "".
     */
    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void updateEndDate(String date) {
        this.endDate = date == null ? "" : date;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(String time) {
        // Null becomes "", matching setStartTime.
        this.endTime = time == null ? "" : time;
    }

    /**
     * Sets end time and end date from one Time: hour and minute go to ScheduleUtils.formatTime,
     * and monthDay, month and year go to formatDate. Time.month is zero-based and is passed
     * through unchanged, so any month offset is left to formatDate. The two calls write different
     * fields, so their order has no effect. A null time throws before anything is written.
     */
    public final void setEndFromTime(Time time) {
        Intrinsics.checkNotNullParameter(time, "time");
        setEndTime(ScheduleUtils.formatTime(time.hour, time.minute));
        updateEndDate(ScheduleUtils.formatDate(time.monthDay, time.month, time.year));
    }

    public final int getHasAlarm() {
        return this.hasAlarm;
    }

    public final void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public final boolean isRepeat() {
        return this.isRepeat == 1;
    }

    public final int getIsRepeat() {
        return this.isRepeat;
    }

    public final void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public final int getRepeat0() {
        return this.repeat0;
    }

    public final int getRepeat1() {
        return this.repeat1;
    }

    public final int getRepeat2() {
        return this.repeat2;
    }

    public final int getRepeat3() {
        return this.repeat3;
    }

    public final int getRepeat4() {
        return this.repeat4;
    }

    public final int getRepeat5() {
        return this.repeat5;
    }

    public final int getRepeat6() {
        return this.repeat6;
    }

    public final boolean isRepeatMonthly() {
        return this.repeatMonthly == 1;
    }

    public final int getRepeatMonthly() {
        return this.repeatMonthly;
    }

    public final boolean isRepeatYearly() {
        return this.repeatYearly == 1;
    }

    public final int getRepeatYearly() {
        return this.repeatYearly;
    }

    /**
     * True when any of the weekly, monthly or yearly switches is exactly 1; the day flags aren't
     * consulted, so isRepeat 0 with repeatMonthly 1 gives true, and isRepeat 1 with no days chosen
     * also gives true.
     */
    public final boolean isRepeating() {
        return this.isRepeat == 1 || this.repeatMonthly == 1 || this.repeatYearly == 1;
    }

    public final boolean hasRepeatDay() {
        // True if at least one of the seven day flags is exactly 1; all seven at 0 gives false.
        return this.repeat0 == 1 || this.repeat1 == 1 || this.repeat2 == 1 || this.repeat3 == 1 || this.repeat4 == 1 || this.repeat5 == 1 || this.repeat6 == 1;
    }

    /**
     * Day index 0 to 6 maps to repeat0 to repeat6; any other index, such as 7 or -1, returns false
     * instead of throwing.
     */
    public final boolean isRepeatDay(int day) {
        switch (day) {
            case 0:
                return this.repeat0 == 1;
            case 1:
                return this.repeat1 == 1;
            case 2:
                return this.repeat2 == 1;
            case 3:
                return this.repeat3 == 1;
            case 4:
                return this.repeat4 == 1;
            case 5:
                return this.repeat5 == 1;
            case 6:
                return this.repeat6 == 1;
            default:
                return false;
        }
    }

    /**
     * Writes 1 or 0 for index 0 to 6; any other index falls to the default branch and leaves every
     * flag unchanged.
     */
    public final void setRepeatDay(int day, boolean enabled) {
        switch (day) {
            case 0:
                this.repeat0 = enabled ? 1 : 0;
                break;
            case 1:
                this.repeat1 = enabled ? 1 : 0;
                break;
            case 2:
                this.repeat2 = enabled ? 1 : 0;
                break;
            case 3:
                this.repeat3 = enabled ? 1 : 0;
                break;
            case 4:
                this.repeat4 = enabled ? 1 : 0;
                break;
            case 5:
                this.repeat5 = enabled ? 1 : 0;
                break;
            case 6:
                this.repeat6 = enabled ? 1 : 0;
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites all seven flags in one call, day0 into repeat0 through day6 into repeat6, each as
     * 1 or 0.
     */
    public final void setRepeatDays(boolean day0, boolean day1, boolean day2, boolean day3, boolean day4, boolean day5, boolean day6) {
        this.repeat0 = day0 ? 1 : 0;
        this.repeat1 = day1 ? 1 : 0;
        this.repeat2 = day2 ? 1 : 0;
        this.repeat3 = day3 ? 1 : 0;
        this.repeat4 = day4 ? 1 : 0;
        this.repeat5 = day5 ? 1 : 0;
        this.repeat6 = day6 ? 1 : 0;
    }

    public final int getIsTemporary() {
        return this.isTemporary;
    }

    /**
     * The start/end time and date value getters all hand their string and the ":" separator to
     * ScheduleUtils.splitToInts; the array's length and the handling of null or "" depend on that
     * helper.
     */
    public final int[] getStartTimeValue() {
        return ScheduleUtils.splitToInts(this.startTime, ":");
    }

    public final int[] getStartDateValue() {
        return ScheduleUtils.splitToInts(this.startDate, ":");
    }

    public final int[] getEndTimeValue() {
        return ScheduleUtils.splitToInts(this.endTime, ":");
    }

    public final int[] getEndDateValue() {
        return ScheduleUtils.splitToInts(this.endDate, ":");
    }

    // -1 when the start time and date cannot be parsed
    public final long getStartTimeInMillis() {
        // A null result from parseDateTime is turned into -1 rather than an exception, so callers
        // must test for -1 before treating the value as epoch millis; toMillis(true) ignores the
        // Time's isDst field.
        Time time = ScheduleUtils.parseDateTime(this.startTime, this.startDate);
        if (time == null) {
            return -1L;
        }
        return time.toMillis(true);
    }

    // -1 when the end time and date cannot be parsed
    public final long getEndTimeInMillis() {
        // Same steps as getStartTimeInMillis, applied to endTime and endDate.
        Time time = ScheduleUtils.parseDateTime(this.endTime, this.endDate);
        if (time == null) {
            return -1L;
        }
        return time.toMillis(true);
    }

    public final int getIsDefault() {
        return this.isDefault;
    }

    public final boolean isDefault() {
        return this.isDefault == 1;
    }

    public final int getLastRunId() {
        return this.lastRunId;
    }

    public final String getBluetoothDevices() {
        return this.bluetoothDevices;
    }

    public final void setBluetoothDevices(String bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
    }

    public final int getSenderType() {
        return this.senderType;
    }

    public final int getSenderTypeId() {
        return this.senderType;
    }

    /**
     * True only when senderType is exactly 3; getSenderTypeId returns the same int as
     * getSenderType.
     */
    public final boolean isManualRun() {
        return this.senderType == 3;
    }

    public final boolean isBluetoothRun() {
        // True only when senderType is exactly 4.
        return this.senderType == 4;
    }

    public final void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public final boolean isActive() {
        return this.active == 1;
    }

    /**
     * Shorter log line than toString: it leaves out statusType, hasAlarm, every repeat flag,
     * lastRunId and isTemporary, and null fields print as "null".
     */
    public final String describe() {
        StringBuilder builder = new StringBuilder("Profile: ");
        builder.append(this.profileId);
        builder.append(" statusId:");
        builder.append(this.statusId);
        builder.append(" active:");
        builder.append(this.active);
        builder.append(" working:");
        builder.append(this.working);
        builder.append(" default:").append(this.isDefault).append(" startTime:");
        builder.append(this.startTime);
        builder.append(" startDate:").append(this.startDate).append(" endTime:");
        builder.append(this.endTime);
        builder.append(" endDate:").append(this.endDate).append(" bluetooth_devices: ");
        builder.append(this.bluetoothDevices);
        builder.append(" sender_type: ").append(this.senderType);
        return builder.toString();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfilesData)) {
            return false;
        }
        ProfilesData profile = (ProfilesData) other;
        // Intrinsics.areEqual is null-tolerant: two nulls count as equal, and null against a value
        // counts as unequal.
        if (!Intrinsics.areEqual(this.profileId, profile.profileId)) {
            return false;
        }
        if (this.statusId != profile.statusId) {
            return false;
        }
        if (this.statusType != profile.statusType) {
            return false;
        }
        if (this.active != profile.active) {
            return false;
        }
        if (this.working != profile.working) {
            return false;
        }
        if (!Intrinsics.areEqual(this.startTime, profile.startTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.endTime, profile.endTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.startDate, profile.startDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.endDate, profile.endDate)) {
            return false;
        }
        if (this.hasAlarm != profile.hasAlarm) {
            return false;
        }
        if (this.isRepeat != profile.isRepeat) {
            return false;
        }
        if (this.repeat0 != profile.repeat0) {
            return false;
        }
        if (this.repeat1 != profile.repeat1) {
            return false;
        }
        if (this.repeat2 != profile.repeat2) {
            return false;
        }
        if (this.repeat3 != profile.repeat3) {
            return false;
        }
        if (this.repeat4 != profile.repeat4) {
            return false;
        }
        if (this.repeat5 != profile.repeat5) {
            return false;
        }
        if (this.repeat6 != profile.repeat6) {
            return false;
        }
        if (this.isDefault != profile.isDefault) {
            return false;
        }
        if (this.repeatMonthly != profile.repeatMonthly) {
            return false;
        }
        if (this.repeatYearly != profile.repeatYearly) {
            return false;
        }
        if (this.lastRunId != profile.lastRunId) {
            return false;
        }
        if (this.senderType != profile.senderType) {
            return false;
        }
        if (this.isTemporary != profile.isTemporary) {
            return false;
        }
        return Intrinsics.areEqual(this.bluetoothDevices, profile.bluetoothDevices);
    }

    public int hashCode() {
        // Each reference field adds 0 when null. Worked start: profileId 5 and statusId -1 give
        // 5*31 + (-1) = 154, and the chain goes on from there. int overflow wraps silently, which
        // is harmless for a hash.
        int result = this.profileId == null ? 0 : this.profileId.hashCode();
        result = result * 31 + this.statusId;
        result = result * 31 + this.statusType;
        result = result * 31 + this.active;
        result = result * 31 + this.working;
        result = result * 31 + (this.startTime == null ? 0 : this.startTime.hashCode());
        result = result * 31 + (this.endTime == null ? 0 : this.endTime.hashCode());
        result = result * 31 + (this.startDate == null ? 0 : this.startDate.hashCode());
        result = result * 31 + (this.endDate == null ? 0 : this.endDate.hashCode());
        result = result * 31 + this.hasAlarm;
        result = result * 31 + this.isRepeat;
        result = result * 31 + this.repeat0;
        result = result * 31 + this.repeat1;
        result = result * 31 + this.repeat2;
        result = result * 31 + this.repeat3;
        result = result * 31 + this.repeat4;
        result = result * 31 + this.repeat5;
        result = result * 31 + this.repeat6;
        result = result * 31 + this.isDefault;
        result = result * 31 + this.repeatMonthly;
        result = result * 31 + this.repeatYearly;
        result = result * 31 + this.lastRunId;
        result = result * 31 + this.senderType;
        result = result * 31 + this.isTemporary;
        return result * 31 + (this.bluetoothDevices == null ? 0 : this.bluetoothDevices.hashCode());
    }

    public String toString() {
        // Labels use underscore names such as _id and status_id, not the Java field names, and
        // null fields print as "null".
        StringBuilder builder = new StringBuilder("ProfilesData(_id=");
        builder.append(this.profileId);
        builder.append(", status_id=");
        builder.append(this.statusId);
        builder.append(", status_type=");
        builder.append(this.statusType);
        builder.append(", active=");
        builder.append(this.active);
        builder.append(", working=");
        builder.append(this.working);
        builder.append(", start_time=");
        builder.append(this.startTime);
        builder.append(", end_time=");
        builder.append(this.endTime);
        builder.append(", start_date=");
        builder.append(this.startDate);
        builder.append(", end_date=");
        builder.append(this.endDate);
        builder.append(", has_alarm=");
        builder.append(this.hasAlarm);
        builder.append(", is_repeat=");
        builder.append(this.isRepeat);
        builder.append(", repeat_0=");
        builder.append(this.repeat0);
        builder.append(", repeat_1=");
        builder.append(this.repeat1);
        builder.append(", repeat_2=");
        builder.append(this.repeat2);
        builder.append(", repeat_3=");
        builder.append(this.repeat3);
        builder.append(", repeat_4=");
        builder.append(this.repeat4);
        builder.append(", repeat_5=");
        builder.append(this.repeat5);
        builder.append(", repeat_6=");
        builder.append(this.repeat6);
        builder.append(", is_default=");
        builder.append(this.isDefault);
        builder.append(", repeat_monthly=");
        builder.append(this.repeatMonthly);
        builder.append(", repeat_yearly=");
        builder.append(this.repeatYearly);
        builder.append(", last_run_id=");
        builder.append(this.lastRunId);
        builder.append(", sender_type=");
        builder.append(this.senderType);
        builder.append(", is_temporary=");
        builder.append(this.isTemporary);
        builder.append(", bluetooth_devices=");
        builder.append(this.bluetoothDevices);
        builder.append(')');
        return builder.toString();
    }
}
