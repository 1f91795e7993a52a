/*
 * Has the same logic as CreationExtrasFallback. The producer's extras come first, then the owner's
 * default creation extras, and CreationExtras.Empty is the final fallback.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val lazy: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
   public override fun invoke(): CreationExtras {
      val producerExtras = extrasProducer?.invoke()
      if (producerExtras != null) return producerExtras
      // The owner is resolved only when the producer gave nothing, so an unused Lazy stays
      // uninitialized.
      val owner = lazy.value
      val hasDefault = owner as? HasDefaultViewModelProviderFactory
      return hasDefault?.defaultViewModelCreationExtras ?: CreationExtras.Empty
   }
}
