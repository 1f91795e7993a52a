/*
 * Supplies CreationExtras for a ViewModel lookup. A non-null result from the optional producer
 * wins. Otherwise it uses the lazily resolved owner's default extras, or CreationExtras.Empty when
 * the owner has no default factory.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasFallback(
 private val extrasProducer: Function0<CreationExtras>?, private val lazy: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {

   public override fun invoke(): CreationExtras {
      val producerExtras = extrasProducer?.invoke()
      if (producerExtras != null) return producerExtras

      // The Lazy owner is first resolved here, and only when the producer is absent or returned
      // null.
      val owner = lazy.value
      val hasDefaultOwner = owner as? HasDefaultViewModelProviderFactory
      return hasDefaultOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
   }
}
