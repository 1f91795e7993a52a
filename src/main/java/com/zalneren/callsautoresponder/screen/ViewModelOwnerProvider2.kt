/*
 * Delegates every call to the wrapped supplier, so its result is never stored here.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProvider2(private val supplier: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = supplier()
}
