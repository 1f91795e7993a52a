/*
 * Returns SendingMessagesViewModel2's initializer as the ViewModelProvider.Factory each time it is
 * invoked.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelProvider
import app.viewmodel2.SendingMessagesViewModel2

internal object DefaultFactoryProvider2 : () -> ViewModelProvider.Factory {
   public final override fun invoke(): ViewModelProvider.Factory {
      return SendingMessagesViewModel2.initializer
   }
}
