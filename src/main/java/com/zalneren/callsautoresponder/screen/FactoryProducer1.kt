/*
 * Returns the activity's default ViewModelProvider.Factory each time it is invoked, as a lazy
 * factory source.
 */
package com.zalneren.callsautoresponder.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class FactoryProducer1(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
