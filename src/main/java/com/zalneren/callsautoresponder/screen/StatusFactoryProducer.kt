/*
 * Singleton producer returning the shared StatusViewModel.FACTORY whenever a factory is requested.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.StatusViewModel

internal object StatusFactoryProducer : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = StatusViewModel.FACTORY
}
