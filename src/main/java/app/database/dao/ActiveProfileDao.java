/*
 * Declares blocking storage operations for active-profile next-time records: clear, list, delete,
 * insert.
 */
package app.database.dao;

import app.contacts.model.ActiveProfilesNextTimeData;

import java.util.List;

public interface ActiveProfileDao {
    void clearActiveProfiles();

    List getActiveProfiles();

    void deleteActiveProfile(long id);

    long insertActiveProfile(ActiveProfilesNextTimeData data);
}
