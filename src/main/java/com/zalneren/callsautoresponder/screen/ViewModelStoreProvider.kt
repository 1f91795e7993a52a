/*
 * Has the same behavior as ViewModelOwnerProvider: each call invokes the wrapped supplier again
 * and returns its owner.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val provider: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = provider()
}
