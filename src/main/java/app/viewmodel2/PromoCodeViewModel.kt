/*
 * Writes the app's log to a file URI through LogsRepository and reports the outcome as a LiveData
 * status. The companion factory builds the ViewModel with the application's logs repository. The
 * screen observes getStatus, which starts at NONE, and calls flushLogToFile from a coroutine.
 */
package app.viewmodel2

import android.app.Application
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import logging.Logger
import app.repository.LogsRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PromoCodeViewModel(
    application: Application,
    private val logsRepository: LogsRepository
) : AndroidViewModel(application) {

    companion object Factory {
        fun create(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return ViewModelFactory(application)
        }

        private class ViewModelFactory(private val application: CallsAutoresponderApplication) :
            AbstractSavedStateViewModelFactory() {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                // The key, the requested class and the saved-state handle are not used, and every
                // request returns a PromoCodeViewModel.
                return PromoCodeViewModel(application, application.logsRepository) as T
            }
        }
    }

    private val statusData = MutableLiveData(FlashLogEvent(FlashLogState.NONE))
    fun getStatus(): LiveData<FlashLogEvent> {
        return statusData
    }

    suspend fun flushLogToFile(fileUri: String) =
        withContext(Dispatchers.IO) {
            Logger.log("PromoCodeViewModel", "flushLogToFile fileUri:$fileUri")
            // The repository's boolean picks the event: true posts DONE and false posts ERROR.
            // postValue is needed because this block runs on an IO thread.
            if (logsRepository.flushLogToFile(fileUri)) {
                statusData.postValue(FlashLogEvent(FlashLogState.DONE))
            } else {
                statusData.postValue(FlashLogEvent(FlashLogState.ERROR))
            }
        }
}
