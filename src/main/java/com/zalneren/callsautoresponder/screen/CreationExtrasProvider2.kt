/*
 * Resolves CreationExtras for a view model: a non-null supplier result comes first, then the
 * owner's default extras, then CreationExtras.Empty.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider2(private val extrasSupplier: (() -> Any?)?, private val lazy: Lazy<*>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A non-null supplier value that is not CreationExtras makes this cast throw
        // ClassCastException.
        val extras = extrasSupplier?.invoke() as CreationExtras?
        if (extras != null) return extras
        // Reached only when the supplier is missing or returns null, so the lazy owner stays
        // unresolved otherwise.
        val owner = lazy.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
