/*
 * Wraps MainDao for the profile rows: lookups by id, status type or device, the active and working
 * flags, and inserts and deletes. The plain methods run their query on the caller's thread.
 * loadProfileById moves the query to Dispatchers.IO, and createDefaultProfile blocks the caller
 * until its insert completes. Ids come in as Int and are widened to Long where the DAO takes Long,
 * and insert results are narrowed back to Int.
 */
package app.repository

import app.contacts.model.ProfileAndStatus
import app.contacts.model.ProfileDetails
import app.contacts.model.ProfilesData
import app.database.dao.MainDao
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The profiles (table profilers) with their statuses. The plain methods block and are called off
 * the main thread (ProfileController); the suspend ones serve the view models.
 */
class DeviceProfileLookup(private val mainDao: MainDao) {

    fun getProfile(id: Int): ProfilesData? = mainDao.getProfile(id)

    /**
     * Runs the same query as getProfile, so the two names give the same result.
     */
    fun getProfileById(id: Int): ProfilesData? = mainDao.getProfile(id)

    /**
     * Runs the same lookup on Dispatchers.IO, so a coroutine on the main thread may call it.
     */
    suspend fun loadProfileById(id: Int): ProfilesData? = withContext(Dispatchers.IO) { mainDao.getProfile(id) }

    fun getProfileAndStatus(id: Int): ProfileAndStatus? = mainDao.getProfileAndStatus(id)

    fun getProfileDetails(id: Int): ProfileDetails? = mainDao.getProfileDetails(id)

    /** Every profile but the given one; the caller checks which of them still run. */
    fun getActiveProfiles(excludeId: Long): List<ProfilesData> = mainDao.getAllExcept(excludeId)

    fun getProfilesByType(statusType: Int): List<ProfilesData> = mainDao.getActiveByStatusType(statusType)

    /** The responder profiles (status type 1) with their statuses, the list the profile screen shows. */
    fun getProfiles(): Flow<MutableList<ProfileDetails>> =
        mainDao.observeDetailsByStatusType(1).map { list -> list.toMutableList() }

    fun getDefaultProfileId(): Int = mainDao.getDefaultProfileId()

    /** The status the default profile replies with, or 0 when there is none. */
    fun getDefaultProfileStatusId(): Int = mainDao.getDefaultProfileStatusId()

    /** The id of the active Bluetooth profile whose device list holds this device, else -1. */
    fun getProfileIdByDevice(deviceName: String): Int = mainDao.findActiveBluetoothProfileId("%$deviceName%").takeIf { it > 0 } ?: -1

    fun setActive(id: Int, active: Boolean) {
        // Stored as an integer flag: true becomes 1, false becomes 0.
        mainDao.setActive(id, if (active) 1 else 0)
    }

    /**
     * Unlike setActive, the boolean goes to the DAO as it is.
     */
    fun setWorkingNow(id: Int, working: Boolean) = mainDao.setWorking(id, working)

    /** Every profile off and not working (a restored database starts with none running). */
    fun turnOffAllProfiles() = mainDao.deactivateAll()

    fun updateLastRunId(id: Int) {
        // Widened to Long for the DAO; the increment itself happens in the query, not in this
        // object.
        mainDao.incrementLastRunId(id.toLong())
    }

    /**
     * Any count above zero means at least one profile of that status type works now.
     */
    fun hasWorkingNowProfile(statusType: Int): Boolean = mainDao.countWorkingByStatusType(statusType) > 0

    fun hasActiveNotWorkingProfile(): Boolean = mainDao.hasActiveNotWorking()

    /** The id of the default profile, or 0 when there is none. */
    fun getProfileCount(): Int = mainDao.getDefaultProfileId()

    /**
     * The DAO answers the new row id as a Long, which toInt narrows.
     */
    suspend fun saveProfile(profile: ProfilesData): Int =
        mainDao.insertProfile(profile).toInt()

    /** Saves a new default profile, the one a new database gets, and answers its id (OneStatusWidget). */
    fun createDefaultProfile(): Int = runBlocking { saveProfile(CallsAutoresponderDataBase.createDefaultSchedule()) }

    suspend fun saveAndActivateProfile(profile: ProfilesData): Int {
        // Sets the flag on the caller's own object before the insert, so that object stays active
        // after the call.
        profile.active = 1
        return saveProfile(profile)
    }

    suspend fun removeProfileById(id: Int) {
        mainDao.deleteById(id)
    }

    suspend fun deleteItemsById(ids: List<Int>) {
        mainDao.deleteByIds(ids)
    }

    /** Points the default profile at this status. */
    suspend fun setDefaultProfileStatus(statusId: Int) {
        mainDao.setDefaultProfileStatusId(statusId)
    }

    suspend fun deleteProfilesByStatusId(statusId: Int) {
        mainDao.deleteByStatusId(statusId)
    }

    /**
     * True when the DAO lists at least one active profile with this status.
     */
    suspend fun hasActiveProfileByStatusId(statusId: Int): Boolean =
        mainDao.getActiveByStatusId(statusId).isNotEmpty()

    suspend fun hasDefaultProfileByStatusId(statusId: Int): Boolean =
        mainDao.getDefaultByStatusId(statusId).isNotEmpty()
}
