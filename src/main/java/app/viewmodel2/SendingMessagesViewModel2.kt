/*
 * Gives the UI one action: marking the messages of a profile's run that never finished as errors,
 * through SendingMessagesRepository on the Jetpack viewModelScope. The companion's initializer
 * factory reads the repository from the application object passed under APPLICATION_KEY.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.repository.SendingMessagesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

class SendingMessagesViewModel2(
    private val sendingMessagesRepository: SendingMessagesRepository
) : ViewModel() {

    companion object {
            private const val TAG = "SendingMessagesViewModel"

            val initializer = InitializerViewModelFactoryBuilder().apply {
                addInitializer(SendingMessagesViewModel2::class) {
                    // The cast throws ClassCastException if the Application in the creation extras
                    // is not a CallsAutoresponderApplication.
                    val application = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication)

                    SendingMessagesViewModel2(
                        application.sendingMessagesRepository,
                    )
                }
            }.build()
    }

    /**
     * Returns the Job so a caller can join or cancel it; the work is also cancelled when the view
     * model is cleared.
     */
    fun setNotFinishedToError(profileId: Int, runId: Int): Job {
        return viewModelScope.launch {
            Logger.d(TAG, "setNotFinishedSentMessagesToError profileId $profileId runId $runId");
            sendingMessagesRepository.setNotFinishedToError(profileId, runId)
        }
    }
}
