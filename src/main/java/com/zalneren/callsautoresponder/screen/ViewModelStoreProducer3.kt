/*
 * Hands back the activity's ViewModelStore on every call, keeping view models in that activity's
 * scope.
 */
package com.zalneren.callsautoresponder.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer3(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
