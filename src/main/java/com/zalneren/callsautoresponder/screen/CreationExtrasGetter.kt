/*
 * Picks the CreationExtras for building a view model: the supplier's result if non-null, else the
 * lazily resolved owner's default extras, else CreationExtras.Empty.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasGetter(private val extrasSupplier: (() -> Any?)?, private val lazy: Lazy<*>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The supplier must return CreationExtras or null; any other value makes this cast throw
        // ClassCastException.
        val extras = extrasSupplier?.invoke() as CreationExtras?
        if (extras != null) return extras
        // The lazy owner is read, and so first initialized, only when the supplier is absent or
        // yields null.
        val owner = lazy.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
