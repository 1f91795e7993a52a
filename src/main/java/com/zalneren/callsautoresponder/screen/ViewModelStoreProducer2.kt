/*
 * Supplies the activity's ViewModelStore whenever invoked, tying the created view models to that
 * activity's store.
 */
package com.zalneren.callsautoresponder.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer2(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
