/*
 * Delegates to the wrapped supplier and returns the owner it produces on each call.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProvider(private val provider: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
   public override fun invoke(): ViewModelStoreOwner = provider()
}
