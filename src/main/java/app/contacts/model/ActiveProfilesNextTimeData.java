/*
 * Holds one immutable record pairing an on time and an off time with a profile id and a repeat
 * value, with value equality over all five fields. The long constructor turns epoch milliseconds
 * into Date objects and delegates to the Date constructor, which rejects null times; only id may
 * be null.
 */
package app.contacts.model;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

public final class ActiveProfilesNextTimeData {

    private Integer id;

    private Date timeOn;

    private Date timeOff;

    private int currentProfileId;

    /**
     * Both longs are read as milliseconds since the epoch, so passing 0 yields the epoch instant
     * rather than a missing time.
     */
    public ActiveProfilesNextTimeData(Integer id, long timeOn, long timeOff, int currentProfileId, int repeated) {
        this(id, new Date(timeOn), new Date(timeOff), currentProfileId, repeated);
    }

    public ActiveProfilesNextTimeData(Integer id, Date time_on, Date time_off, int currentProfileId, int repeated) {
        // Null dates are rejected here with an exception, which is why hashCode and equals can
        // call timeOn and timeOff without null guards.
        Intrinsics.checkNotNullParameter(time_on, "time_on");
        Intrinsics.checkNotNullParameter(time_off, "time_off");
        this.id = id;
        this.timeOn = time_on;
        this.timeOff = time_off;
        this.currentProfileId = currentProfileId;
        this.repeated = repeated;
    }

    /**
     * Declared after the constructors but with no initializer, so the value the constructor
     * assigns is kept.
     */
    private int repeated;

    public final int getCurrentProfileId() {
        return this.currentProfileId;
    }

    public final int getRepeated() {
        return this.repeated;
    }

    public final Date getTimeOff() {
        return this.timeOff;
    }

    /**
     * Returns the stored Date object itself, so mutating it changes this record's equals and
     * hashCode results.
     */
    public final Date getTimeOn() {
        return this.timeOn;
    }

    public final Integer getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "ActiveProfilesNextTimeData(_id=" + this.id + ", time_on=" + this.timeOn + ", time_off=" + this.timeOff + ", current_profile_id=" + this.currentProfileId + ", repeated=" + this.repeated + ")";
    }

    @Override
    public int hashCode() {
        Integer id = this.id;
        // Combines the fields in declaration order with a multiplier of 31; a null id contributes
        // 0, and equals still separates records whose hashes collide.
        return ((((id == null ? 0 : id.hashCode()) * 31 + this.timeOn.hashCode()) * 31 + this.timeOff.hashCode()) * 31 + this.currentProfileId) * 31 + this.repeated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ActiveProfilesNextTimeData)) {
            return false;
        } else {
            ActiveProfilesNextTimeData that = (ActiveProfilesNextTimeData)o;
            if (!Intrinsics.areEqual(this.id, that.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.timeOn, that.timeOn)) {
                return false;
            } else if (!Intrinsics.areEqual(this.timeOff, that.timeOff)) {
                return false;
            } else if (this.currentProfileId != that.currentProfileId) {
                return false;
            } else {
                return this.repeated == that.repeated;
            }
        }
    }
}
