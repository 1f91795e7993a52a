/*
 * Contract for starting a Play services Task from a boolean flag.
 */
package app.auth;

import com.google.android.gms.tasks.Task;

public interface TaskProvider {
    Task start(boolean flag);
}
