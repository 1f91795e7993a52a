package app.database.dao;

import app.contacts.model.CurrentWorkingProfileData;

/**
 * Access to the currentWorkingProfile table. In the shown implementation every method blocks and
 * asserts it is not on the main thread.
 */
public interface CurrentProfileDao {

    /**
     * Retrieves the current active profile.
     *
     * @return The CurrentWorkingProfileData object for the current profile, or null if not set.
     */
    CurrentWorkingProfileData getCurrentProfile();

    /**
     * Saves or updates the current working profile.
     * An existing row with the same primary key (_id) is replaced.
     *
     * @param profile The profile data to save.
     */
    void saveCurrentProfile(CurrentWorkingProfileData profile);

    /**
     * Deletes all profiles from the currentWorkingProfile table.
     *
     * @return The number of rows deleted.
     */
    int deleteAll();
}
