/*
 * Returns the activity's ViewModelStore when invoked, so view models live in the store that
 * activity owns.
 */
package com.zalneren.callsautoresponder.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer5(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
