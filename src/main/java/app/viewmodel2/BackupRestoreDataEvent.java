/*
 * Immutable value carrying the outcome of a backup-restore step. It holds a required
 * BackupRestoreState, an optional backup timestamp, an optional size and an optional recoverable
 * authorization exception. Equality, hashing and the text form cover all four fields, so two
 * events built from the same values are interchangeable.
 */
package app.viewmodel2;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.DateTime;

import kotlin.jvm.internal.Intrinsics;

public final class BackupRestoreDataEvent {
    /**
     * Never null, because the constructor rejects null, so hashCode and equals read it without a
     * null check.
     */
    private final BackupRestoreState itemState;
    private final DateTime backupDateTime;
    private final Long backupSize;
    /**
     * May be null; when present it is the exception whose intent lets the user resolve the
     * authorization problem.
     */
    private final UserRecoverableAuthIOException authIOException;
    public BackupRestoreDataEvent(BackupRestoreState itemState, DateTime backupDateTime, Long backupSize, UserRecoverableAuthIOException authIOException) {
        // Fails with an exception when itemState is null; the timestamp, size and exception may
        // each be null.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.backupDateTime = backupDateTime;
        this.backupSize = backupSize;
        this.authIOException = authIOException;
    }

    public final UserRecoverableAuthIOException getAuthIOException() {
        return this.authIOException;
    }

    public final DateTime getBackupDateTime() {
        return this.backupDateTime;
    }

    public final Long getBackupSize() {
        return this.backupSize;
    }

    public final BackupRestoreState getItemState() {
        return this.itemState;
    }

    public String toString() {
        BackupRestoreState backupRestoreState = this.itemState;
        DateTime dateTime = this.backupDateTime;
        Long size = this.backupSize;
        UserRecoverableAuthIOException userRecoverableAuthIOException = this.authIOException;
        return "BackupRestoreDataEvent(itemState=" + backupRestoreState + ", backupDateTime=" + dateTime + ", backupSize=" + size + ", authIOException=" + userRecoverableAuthIOException + ")";
    }

    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, and a null field counts as 0.
        // For example, with state hash h and all optional fields null the result is
        // ((h*31+0)*31+0)*31+0 = 29791*h, wrapping on int overflow. Enum hashes are identity
        // hashes, so the value can differ between runs.
        int result = this.itemState.hashCode();
        DateTime dateTime = this.backupDateTime;
        int exceptionHash = 0;
        int dateTimeResult = (result * 31) + (dateTime != null ? dateTime.hashCode() : 0);
        Long size = this.backupSize;
        int sizeResult = (dateTimeResult * 31) + (size != null ? size.hashCode() : 0);
        UserRecoverableAuthIOException userRecoverableAuthIOException = this.authIOException;
        if (userRecoverableAuthIOException != null) {
            exceptionHash = userRecoverableAuthIOException.hashCode();
        }
        return sizeResult * 31 + exceptionHash;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BackupRestoreDataEvent)) {
            return false;
        }
        BackupRestoreDataEvent backupRestoreDataEvent = (BackupRestoreDataEvent)object;
        // States are enum constants, so reference comparison is exact. The nullable fields below
        // use null-safe equality, where two nulls match.
        if (this.itemState != backupRestoreDataEvent.itemState) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backupDateTime, backupRestoreDataEvent.backupDateTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backupSize, backupRestoreDataEvent.backupSize)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.authIOException, backupRestoreDataEvent.authIOException)) {
            return false;
        }
        return true;
    }
}
