/*
 * Gives screens two views of the stored statuses. The first is a snapshot that loadStatuses copies
 * from the repository's flow into a private LiveData. The second is a LiveData that follows the
 * flow while it is observed. Single statuses are looked up by id. The factory takes the repository
 * from the application object.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.contacts.model.StatusesData
import app.repository.StatusesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.flow.first

class StatusViewModel(
    private val statusesRepository: StatusesRepository,
) : ViewModel() {

    companion object {
        /**
         * The cast throws a ClassCastException when the running application is not a
         * CallsAutoresponderApplication.
         */
        val FACTORY: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(StatusViewModel::class) {
                StatusViewModel(
                    (this[AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication).statusesRepository,
                )
            }
        }.build()
    }


    /**
     * Holds null until the first loadStatuses call. Because postValue is used, the new list
     * reaches observers later on the main thread.
     */
    private val statuses = MutableLiveData<List<StatusesData>>()

    /** The statuses as loadStatuses last read them. */
    fun getStatuses(): LiveData<List<StatusesData>> = statuses

    /** Reads the statuses (type 1) again; getStatuses() then delivers them. */
    suspend fun loadStatuses() = statuses.postValue(statusesRepository.statusesFlow.first())

    /**
     * Passes the id straight to the repository.
     */
    fun getStatus(id: Int) = statusesRepository.getStatus(id)

    /**
     * Each call creates a new LiveData with its own collection of the flow, active only while it
     * has observers.
     */
    fun getLiveStatuses() = statusesRepository.statusesFlow.asLiveData()
}
