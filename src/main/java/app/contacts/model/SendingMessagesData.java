/*
 * Holds one row of message-sending data for a contact: a phone number, profile and run ids, due
 * and sending times, numeric status and error values, a display name and optional image data. The
 * short constructor delegates to the full one, which rejects null for the phone number, both
 * dates, the status name and the display name; equals, hashCode and toString then rely on those
 * five fields never being null. Only multipartSent and markedAsDeleted can change after
 * construction, and both take part in equals and hashCode.
 */
package app.contacts.model;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SendingMessagesData {
    /**
     * Static instance of the empty Companion class; it carries no state or methods.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Nullable, unlike the int ids; equals treats two nulls as equal and hashCode maps null to 0.
     */
    private Integer recordId;
    private int profileId;
    private String lookup;
    private String phoneNumber;
    private int sendType;
    private int message;
    private Date dueTime;
    private int errorType;
    private int status;
    private int runId;
    private Date sendingTime;
    private String statusName;
    private int statusType;
    private String displayName;
    /**
     * Raw image bytes, possibly null. equals compares this array by reference through
     * Intrinsics.areEqual, so two rows holding separately loaded but identical bytes are unequal,
     * while hashCode hashes the contents.
     */
    private byte[] contactBitmap;
    private String multipartSent;
    private boolean markedAsDeleted;
    /**
     * Decoded image kept alongside the byte array; nullable and set only through the constructor.
     */
    private Bitmap bitmap;
    /**
     * Has no getter; only equals, hashCode and toString read it.
     */
    private int whatsCount;

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final byte[] getContactBitmap() {
        return this.contactBitmap;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final Date getDueTime() {
        return this.dueTime;
    }

    public final int getErrorType() {
        return this.errorType;
    }

    public final String getLookup() {
        return this.lookup;
    }

    public final boolean getMarkedAsDeleted() {
        return this.markedAsDeleted;
    }

    public final int getMessage() {
        return this.message;
    }

    public final String getMultipartSent() {
        return this.multipartSent;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final int getProfileId() {
        return this.profileId;
    }

    public final int getRunId() {
        return this.runId;
    }

    public final int getSendType() {
        return this.sendType;
    }

    public final Date getSendingTime() {
        return this.sendingTime;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getStatusName() {
        return this.statusName;
    }

    public final int getStatusType() {
        return this.statusType;
    }

    public final Integer getRecordId() {
        return this.recordId;
    }

    /**
     * Changing this flag changes equals and hashCode, so an instance should not be mutated while
     * it is a key in a hash-based collection.
     */
    public final void setMarkedAsDeleted(boolean markedAsDeleted) {
        this.markedAsDeleted = markedAsDeleted;
    }

    /**
     * Accepts null, which hashCode maps to 0; the same caution about hash-based collections as for
     * setMarkedAsDeleted applies.
     */
    public final void setMultipartSent(String multipartSent) {
        this.multipartSent = multipartSent;
    }

    /**
     * For callers without the extra fields: multipartSent and bitmap start as null,
     * markedAsDeleted as false and whatsCount as 0.
     */
    public SendingMessagesData(Integer recordId, int profileId, String lookup, String phone_number, int sendType,
                               int message, Date due_time, int errorType, int status, int runId, Date sending_time,
                               String status_name, int statusType, String display_name, byte[] contactBitmap) {
        this(recordId, profileId, lookup, phone_number, sendType, message, due_time, errorType, status, runId,
                sending_time, status_name, statusType, display_name, contactBitmap, null, false, null, 0);
    }

    public SendingMessagesData(Integer recordId, int profileId, String lookup, String phone_number, int sendType,
                               int message, Date due_time, int errorType, int status, int runId, Date sending_time,
                               String status_name, int statusType, String display_name, byte[] contact_bitmap,
                               String multipartSent, boolean markedAsDeleted, Bitmap bitmap, int whatsCount) {
        // These checks throw on a null argument before any field is set, and they are what lets
        // hashCode call hashCode on these five fields without null guards; recordId, lookup,
        // contact_bitmap, multipartSent and bitmap stay nullable.
        Intrinsics.checkNotNullParameter(phone_number, "phone_number");
        Intrinsics.checkNotNullParameter(due_time, "due_time");
        Intrinsics.checkNotNullParameter(sending_time, "sending_time");
        Intrinsics.checkNotNullParameter(status_name, "status_name");
        Intrinsics.checkNotNullParameter(display_name, "display_name");
        this.recordId = recordId;
        this.profileId = profileId;
        this.lookup = lookup;
        this.phoneNumber = phone_number;
        this.sendType = sendType;
        this.message = message;
        this.dueTime = due_time;
        this.errorType = errorType;
        this.status = status;
        this.runId = runId;
        this.sendingTime = sending_time;
        this.statusName = status_name;
        this.statusType = statusType;
        this.displayName = display_name;
        this.contactBitmap = contact_bitmap;
        this.multipartSent = multipartSent;
        this.markedAsDeleted = markedAsDeleted;
        this.bitmap = bitmap;
        this.whatsCount = whatsCount;
    }

    /**
     * Empty companion type; the public constructor only forwards to the private one and does not
     * read its marker argument, which the static field passes as null.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SendingMessagesData)) {
            return false;
        }
        SendingMessagesData sendingMessagesData = (SendingMessagesData) obj;
        if (!Intrinsics.areEqual(this.recordId, sendingMessagesData.recordId)) {
            return false;
        }
        if (this.profileId != sendingMessagesData.profileId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lookup, sendingMessagesData.lookup)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.phoneNumber, sendingMessagesData.phoneNumber)) {
            return false;
        }
        if (this.sendType != sendingMessagesData.sendType) {
            return false;
        }
        if (this.message != sendingMessagesData.message) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dueTime, sendingMessagesData.dueTime)) {
            return false;
        }
        if (this.errorType != sendingMessagesData.errorType) {
            return false;
        }
        if (this.status != sendingMessagesData.status) {
            return false;
        }
        if (this.runId != sendingMessagesData.runId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sendingTime, sendingMessagesData.sendingTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.statusName, sendingMessagesData.statusName)) {
            return false;
        }
        if (this.statusType != sendingMessagesData.statusType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, sendingMessagesData.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contactBitmap, sendingMessagesData.contactBitmap)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.multipartSent, sendingMessagesData.multipartSent)) {
            return false;
        }
        if (this.markedAsDeleted != sendingMessagesData.markedAsDeleted) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bitmap, sendingMessagesData.bitmap)) {
            return false;
        }
        return this.whatsCount == sendingMessagesData.whatsCount;
    }

    @Override
    public int hashCode() {
        Integer recordId = this.recordId;
        int result = ((recordId == null ? 0 : recordId.hashCode()) * 31 + this.profileId) * 31;
        String lookup = this.lookup;
        result = ((((((((((((result + (lookup == null ? 0 : lookup.hashCode())) * 31 + this.phoneNumber.hashCode())
                * 31 + this.sendType) * 31 + this.message) * 31 + this.dueTime.hashCode()) * 31 + this.errorType) * 31
                + this.status) * 31 + this.runId) * 31 + this.sendingTime.hashCode()) * 31 + this.statusName.hashCode())
                * 31 + this.statusType) * 31 + this.displayName.hashCode()) * 31;
        byte[] contactBitmap = this.contactBitmap;
        // Arrays.hashCode hashes the byte contents, so arrays with equal contents hash alike even
        // though equals compares the array by reference.
        result = (result + (contactBitmap == null ? 0 : Arrays.hashCode(contactBitmap))) * 31;
        String multipartSent = this.multipartSent;
        result = ((result + (multipartSent == null ? 0 : multipartSent.hashCode())) * 31
                + Boolean.hashCode(this.markedAsDeleted)) * 31;
        Bitmap bitmap = this.bitmap;
        return (result + (bitmap != null ? bitmap.hashCode() : 0)) * 31 + this.whatsCount;
    }

    @Override
    public String toString() {
        return "SendingMessagesData(_id=" + this.recordId + ", profile_id=" + this.profileId + ", lookup=" + this.lookup
                + ", phone_number=" + this.phoneNumber + ", send_type=" + this.sendType + ", message=" + this.message
                + ", due_time=" + this.dueTime + ", error_type=" + this.errorType + ", status=" + this.status
                + ", run_id=" + this.runId + ", sending_time=" + this.sendingTime + ", status_name=" + this.statusName
                + ", status_type=" + this.statusType + ", display_name=" + this.displayName + ", contact_bitmap="
                + Arrays.toString(this.contactBitmap) + ", multipart_sent=" + this.multipartSent + ", markedAsDeleted="
                + this.markedAsDeleted + ", bitmap=" + this.bitmap + ", whatsCount=" + this.whatsCount + ")";
    }
}
