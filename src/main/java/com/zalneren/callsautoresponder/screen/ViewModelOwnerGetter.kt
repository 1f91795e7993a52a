/*
 * Forwards to the wrapped supplier on each call instead of caching its result.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerGetter(private val supplier: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = supplier()
}
