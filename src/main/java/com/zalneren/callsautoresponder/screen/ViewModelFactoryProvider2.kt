package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies a ViewModelProvider.Factory by preferring the default factory of the lazily resolved
 * owner and falling back to the fragment's default factory.
 */
class ViewModelFactoryProvider2(private val fragment: Fragment, private val lazy: Lazy<*>) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = lazy.value
        // Reading lazy.value initializes the owner on first call; an owner without a default
        // factory, or a null one, leads to the fragment fallback.
        if (owner is HasDefaultViewModelProviderFactory) {
            val factory: ViewModelProvider.Factory? = owner.defaultViewModelProviderFactory
            if (factory != null) return factory
        }
        return fragment.defaultViewModelProviderFactory
    }
}
