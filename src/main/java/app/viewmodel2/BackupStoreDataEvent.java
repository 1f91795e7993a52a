/*
 * Immutable result of a backup-store step, holding a required BackupStoreState and an optional
 * recoverable authorization exception. Equality and hashing use both fields, so repeated identical
 * results compare equal.
 */
package app.viewmodel2;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import kotlin.jvm.internal.Intrinsics;

public final class BackupStoreDataEvent {
    private final BackupStoreState itemState;
    /**
     * May be null; when present it carries an intent through which the user can resolve the
     * authorization problem.
     */
    private final UserRecoverableAuthIOException authIOException;
    public BackupStoreDataEvent(BackupStoreState itemState, UserRecoverableAuthIOException authIOException) {
        // Throws when itemState is null; a null exception is accepted.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.authIOException = authIOException;
    }

    public final UserRecoverableAuthIOException getAuthIOException() {
        return this.authIOException;
    }

    public final BackupStoreState getItemState() {
        return this.itemState;
    }

    public String toString() {
        BackupStoreState backupStoreState = this.itemState;
        UserRecoverableAuthIOException userRecoverableAuthIOException = this.authIOException;
        return "BackupStoreDataEvent(itemState=" + backupStoreState + ", authIOException=" + userRecoverableAuthIOException + ")";
    }

    public int hashCode() {
        int result = this.itemState.hashCode();
        UserRecoverableAuthIOException userRecoverableAuthIOException = this.authIOException;
        // A null exception adds 0, so an event with state s and no exception hashes to
        // s.hashCode()*31.
        int exceptionHash = userRecoverableAuthIOException == null ? 0 : userRecoverableAuthIOException.hashCode();
        return result * 31 + exceptionHash;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BackupStoreDataEvent)) {
            return false;
        }
        BackupStoreDataEvent backupStoreDataEvent = (BackupStoreDataEvent)object;
        // The state compares by reference and the exception with null-safe equality. Two events
        // with the same state and no exception are therefore equal.
        if (this.itemState != backupStoreDataEvent.itemState) {
            return false;
        }
        if (!Intrinsics.areEqual(this.authIOException, backupStoreDataEvent.authIOException)) {
            return false;
        }
        return true;
    }
}
