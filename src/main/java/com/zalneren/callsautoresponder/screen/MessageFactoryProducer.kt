/*
 * Singleton producer that hands out the shared MessageViewModel.FACTORY whenever a factory is
 * requested.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.MessageViewModel

internal object MessageFactoryProducer : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = MessageViewModel.FACTORY
}
