package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.animation.ScheduleUtils
import app.contacts.model.ProfilesData
import logging.Logger
import app.repository.DeviceProfileLookup
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class ProfileViewModel(private val profilesRepository: DeviceProfileLookup) : ViewModel() {

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = this[APPLICATION_KEY] as CallsAutoresponderApplication
                ProfileViewModel(application.deviceProfileLookup)
            }
        }
    }

    private val actionResultData = MutableLiveData<ProfileViewItemDataEvent>()

    /**
     * The lookups block, so they run on Dispatchers.IO; Room refuses them on the main thread.
     */
    suspend fun getProfileCount() = withContext(Dispatchers.IO) {
            profilesRepository.getProfileCount() }

    suspend fun getProfileById(profileId: Int): ProfilesData? = withContext(Dispatchers.IO) {
            profilesRepository.getProfileById(profileId) }

    /**
     * The stored profile, else a new responder profile (status type 1) running from now for two
     * hours, or until stopped (sender type 3) when the screen's run mode is 4 (manual). A status
     * id above -1 becomes the profile's status. Blocks: call it off the main thread.
     */
    fun getProfile(profileId: Int, statusId: Int, runMode: Int): ProfilesData {
        val profile = profilesRepository.getProfileById(profileId) ?: ProfilesData().apply {
            val now = System.currentTimeMillis()
            statusType = 1
            senderType = if (runMode == 4) 3 else 2
            startTime = ScheduleUtils.formatTimeOfDate(Date(now))
            endTime = ScheduleUtils.formatTimeOfDate(Date(now + 2 * 60 * 60 * 1000L))
        }
        if (statusId > -1) {
            profile.statusId = statusId
        }
        return profile
    }

    fun getActionResult(): LiveData<ProfileViewItemDataEvent> {
        return actionResultData
    }

    fun saveProfile(profile: ProfilesData) =
            viewModelScope.launch {
                // The event carries the id returned by saveProfile, not one read from the passed
                // profile.
                val savedId = profilesRepository.saveProfile(profile)
                actionResultData.postValue(ProfileViewItemDataEvent(ItemSavedState.ITEM_SAVED, savedId))
            }

    /** The status of the default profile (the one-touch profile), 0 when there is none; blocks. */
    fun getDefaultProfileStatusId(): Int = profilesRepository.getDefaultProfileStatusId()

    /** Points the default profile at this status (SettingsFragment lists statuses). */
    fun setDefaultProfileStatusId(statusId: Int) =
            viewModelScope.launch {
                Logger.log("ProfileViewModel", "setDefaultProfileStatus to $statusId")
                // No event is posted here, so getActionResult() observers are not told when this
                // finishes.
                profilesRepository.setDefaultProfileStatus(statusId)
            }
}
