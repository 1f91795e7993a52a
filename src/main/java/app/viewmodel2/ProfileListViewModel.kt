/*
 * Shows the stored profile list to the UI and passes edits of it to the device profile lookup
 * repository. The list is the repository's flow turned into LiveData. Each write runs in a
 * coroutine tied to this ViewModel's lifetime. Save-and-activate, and activation when the caller
 * asks for it, report their outcome as an event on a separate LiveData that the screen observes
 * through getActionResult.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.contacts.model.ProfileDetails
import app.contacts.model.ProfilesData
import logging.Logger
import app.repository.DeviceProfileLookup
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProfileListViewModel(private val profilesRepository: DeviceProfileLookup) : ViewModel() {

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast fails if the app's Application object is of any other type, so this
                // factory works only inside that application.
                val application = this[APPLICATION_KEY] as CallsAutoresponderApplication
                ProfileListViewModel(application.deviceProfileLookup)
            }
        }
    }

    private val actionResultData = MutableLiveData<ProfileListViewItemDataEvent>()
    /**
     * asLiveData collects the repository flow only while the LiveData has active observers. The
     * writes below never post to this LiveData, so every list change the screen sees arrives
     * through that flow.
     */
    private val profiles = profilesRepository.getProfiles().asLiveData()

    /**
     * The call returns before the deletion runs, and the caller gets no completion signal; the
     * coroutine is cancelled if the ViewModel is cleared.
     */
    fun deleteItemsById(markForDeleteIds: ArrayList<Int>) {
        Logger.log("ProfileListViewModel", "deleteItemsById markForDeleteIds:$markForDeleteIds")
        viewModelScope.async {
            profilesRepository.deleteItemsById(markForDeleteIds)
        }
    }

    fun removeProfileById(profileId: Int) =
        viewModelScope.launch {
            Logger.log("ProfileListViewModel", "removeProfileById $profileId")
            profilesRepository.removeProfileById(profileId)
        }

    fun getProfiles(): LiveData<MutableList<ProfileDetails>> {
        return profiles
    }

    /**
     * Suspends for the repository lookup and passes a null result through unchanged.
     */
    suspend fun getProfileById(profileId: Int): ProfilesData? {
        return profilesRepository.loadProfileById(profileId)
    }

    fun getActionResult(): LiveData<ProfileListViewItemDataEvent> {
        return actionResultData
    }

    fun saveProfile(profile: ProfilesData) =
        viewModelScope.launch {
            Logger.log("ProfileListViewModel", "save " + profile.describe())
            profilesRepository.saveProfile(profile)
        }

    fun saveAndActivateProfile(profile: ProfilesData) =
        viewModelScope.launch {
            Logger.log("ProfileListViewModel", "saveAndActivate ${profile.describe()}")
            profilesRepository.saveAndActivateProfile(profile)
            // Posted only after the repository call returns. The id is read from the profile
            // object that was passed in, not from the repository.
            actionResultData.postValue(ProfileListViewItemDataEvent(ProfileListItemState.ITEM_SAVED_AND_ACTIVATE, profile.getProfileId()))
        }

    fun setActive(profileId: Int, active: Boolean, sendResult: Boolean) =
        viewModelScope.launch(Dispatchers.IO) {
            Logger.log("ProfileListViewModel", "setActive $profileId $active")
            profilesRepository.setActive(profileId, active)
            // For example, setActive(5, true, true) posts ITEM_ACTIVATE for profile 5, while
            // setActive(5, false, false) changes the flag and posts nothing.
            if (sendResult)
                actionResultData.postValue(ProfileListViewItemDataEvent(ProfileListItemState.ITEM_ACTIVATE, profileId))
        }
}
