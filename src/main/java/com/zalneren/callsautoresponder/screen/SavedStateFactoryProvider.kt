/*
 * Supplies ProfileViewModel's shared factory whenever the ViewModel machinery asks for one.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.ProfileViewModel

internal object SavedStateFactoryProvider : () -> ViewModelProvider.Factory {
   public final override fun invoke(): ViewModelProvider.Factory {
      return ProfileViewModel.factory
   }
}
