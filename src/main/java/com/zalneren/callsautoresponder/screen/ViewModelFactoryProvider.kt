/*
 * Returns StatusViewModel's FACTORY as the ViewModelProvider.Factory on every call.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.StatusViewModel

internal object ViewModelFactoryProvider : () -> ViewModelProvider.Factory {
   public final override fun invoke(): ViewModelProvider.Factory {
      return StatusViewModel.FACTORY
   }
}
