/*
 * Provides screens with a view model that looks up one message by id through the repository held
 * by the application object. The factory builds it by reading the running application out of the
 * creation extras.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.repository.MessageRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication

class MessageViewModel(
    private val messageRepository: MessageRepository,
) : ViewModel() {

    companion object {
        /**
         * The cast throws a ClassCastException when the running application is not a
         * CallsAutoresponderApplication.
         */
        val FACTORY: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(MessageViewModel::class) {
                MessageViewModel(
                    (this[AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication).messageRepository,
                )
            }
        }.build()
    }


    /**
     * Hands the id straight to the repository and returns its result unchanged.
     */
    fun getMessage(id: Int) = messageRepository.getMessage(id)
}
