/*
 * Chooses the ViewModel factory. It prefers the lazily resolved owner's default factory and falls
 * back to the fragment's own default factory when the owner does not provide one.
 */
package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory

class FragmentFactoryProvider(private val fragment: Fragment, private val lazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
   public override fun invoke(): ViewModelProvider.Factory {
      val owner = lazy.value
      val hasDefault = owner as? HasDefaultViewModelProviderFactory
      val hasDefaultFactory = hasDefault?.defaultViewModelProviderFactory
      if (hasDefaultFactory != null) return hasDefaultFactory
      // This line is reached when the owner does not implement HasDefaultViewModelProviderFactory
      // or returns null for it.
      return fragment.defaultViewModelProviderFactory
   }
}
