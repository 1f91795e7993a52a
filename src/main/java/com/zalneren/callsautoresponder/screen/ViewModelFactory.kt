/*
 * Stateless singleton function that returns ProfileViewModel.factory on each call, usable wherever
 * a factory-producing lambda is expected.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.ProfileViewModel

internal object ViewModelFactory : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return ProfileViewModel.factory
    }

}
