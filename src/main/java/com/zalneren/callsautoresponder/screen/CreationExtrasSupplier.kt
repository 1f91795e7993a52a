/*
 * Yields CreationExtras for view model creation by trying the supplier, then the lazily resolved
 * owner's defaults, and finally CreationExtras.Empty.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier(private val extrasSupplier: (() -> Any?)?, private val lazy: Lazy<*>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Throws ClassCastException if the supplier returns a non-null value of another type.
        val extras = extrasSupplier?.invoke() as CreationExtras?
        if (extras != null) return extras
        // The lazy is only forced here, after the supplier gave nothing usable.
        val owner = lazy.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
