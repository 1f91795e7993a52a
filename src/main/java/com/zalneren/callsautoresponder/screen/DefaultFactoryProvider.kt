/*
 * Hands the ViewModel machinery ProfileListViewModel's shared factory each time it is asked for
 * one.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.ProfileListViewModel

internal object DefaultFactoryProvider : () -> ViewModelProvider.Factory {
   public final override fun invoke(): ViewModelProvider.Factory {
      return ProfileListViewModel.factory
   }
}
