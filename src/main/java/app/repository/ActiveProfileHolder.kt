/*
 * Reads and writes the running profile id through CurrentProfileDao. Every write goes to row key
 * 1, the single row the getter reads back, and no row at all reads as -1.
 */
package app.repository

import app.contacts.model.CurrentWorkingProfileData
import app.database.dao.CurrentProfileDao

/**
 * The id of the profile that runs now, kept in the single row of currentWorkingProfile; -1 when
 * none runs.
 */
class ActiveProfileHolder(private val currentProfileDao: CurrentProfileDao) {

    fun getCurrentProfileId(): Int = currentProfileDao.getCurrentProfile()?.currentProfileId ?: -1

    fun setCurrentProfileId(profileId: Int) {
        currentProfileDao.saveCurrentProfile(CurrentWorkingProfileData(1, profileId))
    }
}
