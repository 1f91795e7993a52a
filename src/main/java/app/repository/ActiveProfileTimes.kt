/*
 * Passes each call straight to ActiveProfileDao, adding only the widening of the profile id for
 * removal and a cast on reads.
 */
package app.repository

import app.contacts.model.ActiveProfilesNextTimeData
import app.database.dao.ActiveProfileDao

/**
 * The next start and end times of the running profiles, one row per profile.
 */
class ActiveProfileTimes(private val activeProfileDao: ActiveProfileDao) {

    fun add(times: ActiveProfilesNextTimeData): Long = activeProfileDao.insertActiveProfile(times)

    /** Removes the rows of this profile (matched on current_profile_id). */
    fun remove(profileId: Int) = activeProfileDao.deleteActiveProfile(profileId.toLong())

    fun clear() = activeProfileDao.clearActiveProfiles()

    /**
     * The DAO's list is cast without a runtime check of its element type, so a wrong element type
     * would only fail where an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun getAll(): List<ActiveProfilesNextTimeData> = activeProfileDao.getActiveProfiles() as List<ActiveProfilesNextTimeData>
}
