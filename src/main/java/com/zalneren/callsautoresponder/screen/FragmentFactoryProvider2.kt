/*
 * Uses the same choice as FragmentFactoryProvider: the owner's default ViewModel factory if
 * present, else the fragment's default factory.
 */
package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class FragmentFactoryProvider2(private val fragment: Fragment, private val lazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
   public override fun invoke(): ViewModelProvider.Factory {
      val owner = lazy.value
      val hasDefault = owner as? HasDefaultViewModelProviderFactory
      val hasDefaultFactory = hasDefault?.defaultViewModelProviderFactory
      // The elvis operator covers both a non-implementing owner and a null factory.
      return hasDefaultFactory ?: fragment.defaultViewModelProviderFactory
   }
}
