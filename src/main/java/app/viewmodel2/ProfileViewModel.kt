package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.contacts.model.ProfilesData
import logging.Logger
import app.repository.DeviceProfileLookup
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    fun getDefaultProfileId(): Int = profilesRepository.getDefaultProfileStatusId()

    /** Points the default profile at this status (SettingsFragment lists statuses). */
    fun setDefaultProfileId(profileId: Int) =
            viewModelScope.launch {
                Logger.log("ProfileViewModel", "setDefaultProfileStatus to $profileId")
                // No event is posted here, so getActionResult() observers are not told when this
                // finishes.
                profilesRepository.setDefaultProfileStatus(profileId)
            }
}
