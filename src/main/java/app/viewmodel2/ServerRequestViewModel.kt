/*
 * Exposes log upload and message reporting to the UI, sending each item as a POST through the
 * shared RemoteLoader. uploadLogs reads every stored log row through a cursor and reports its
 * progress through uploadLogData as START, then PROGRESS, then FINISH or ERROR events. sendMessage
 * fires one report without waiting for it and posts no state.
 */
package app.viewmodel2

import android.app.Application
import android.database.Cursor
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.RemoteLoader
import app.repository.LogsRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServerRequestViewModel(application: Application, private val logsRepository: LogsRepository) :
    AndroidViewModel(application) {
    companion object {
        fun createFactory(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory() {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    // The key and saved-state handle are ignored, and the unchecked cast holds
                    // only when this ViewModel type is requested.
                    return ServerRequestViewModel(application, application.logsRepository) as T
                }
            }
        }
    }

    private val networkClient: RemoteLoader = RemoteLoader.getInstance(application)
    /**
     * Starts at NONE, so an observer that attaches before any upload sees an idle state rather
     * than no value.
     */
    private val stateData: MutableLiveData<UploadLogDataEvent> =
        MutableLiveData<UploadLogDataEvent>(UploadLogDataEvent(UploadLogState.NONE))

    val uploadLogData: LiveData<UploadLogDataEvent>
        get() = stateData

    private fun sendLog(deviceID: String, log: String) {
        val params: MutableMap<String, String?> = HashMap<String, String?>(3)
        params["deviceID"] = deviceID
        params["log"] = log
        networkClient.postRequest("https://reports.vendor.example/log2.php", params)
    }

    suspend fun uploadLogs(deviceID: String) {
        withContext(Dispatchers.IO) {
            // postValue is used because this block runs on the IO dispatcher, not the main thread.
            stateData.postValue(UploadLogDataEvent(UploadLogState.START))
            delay(1000)
            var cursor: Cursor? = null
            try {
                cursor = logsRepository.getLogsCursor()
                var progress = 0
                val totalLogCount: Int = cursor?.count ?: 0
                while ((cursor != null) && cursor.moveToNext()) {
                    // The log text is read from column index 1, so the repository's cursor must
                    // keep the log in its second column.
                    val log: String = cursor.getString(1)
                    sendLog(deviceID, log)
                    // Progress is posted on rows 1, 6, 11 and so on, because the check uses the
                    // count before it is incremented. With 20 logs, row 1 posts 1*100/20 = 5 and
                    // row 6 posts 30.
                    if (progress++ % 5 == 0) {
                        val percentage = progress * 100 / totalLogCount
                        stateData.postValue(
                            UploadLogDataEvent(
                                UploadLogState.PROGRESS,
                                percentage
                            )
                        )
                    }
                }
                // FINISH is posted after the last row, whatever percentage was last reported.
                stateData.postValue(UploadLogDataEvent(UploadLogState.FINISH))
            } catch (e: Exception) {
                Logger.error("ServerRequestViewModel", "Exception " + e.message, e)
                // Any failure while reading or sending ends the upload with a single ERROR event,
                // and no further rows are sent.
                stateData.postValue(UploadLogDataEvent(UploadLogState.ERROR))
            } finally {
                // Runs on success and on failure alike, so the cursor is released either way.
                cursor?.close()
            }
        }
    }

    fun sendMessage(type: String, text: String) {
        Logger.debug("ServerRequestViewModel", "sendMessageToServer type:" + type + " text:" + text)
        // Launched in viewModelScope, so the request is cancelled if the ViewModel is cleared
        // first, and the caller never learns the result.
        viewModelScope.launch {
            val params: MutableMap<String, String?> = HashMap<String, String?>(3)
            params["type"] = type
            params["deviceInfo"] = CallsAutoresponderApplication.getDeviceInfo(getApplication())
            params["text"] = text
            networkClient.postRequest("https://reports.vendor.example/report.php", params)
        }
    }

}
