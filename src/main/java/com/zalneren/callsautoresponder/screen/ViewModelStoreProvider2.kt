/*
 * Returns the view model store of the lazily resolved owner; the lazy must hold a
 * ViewModelStoreOwner or the cast throws.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider2(private val lazy: Lazy<*>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (lazy.value as ViewModelStoreOwner).viewModelStore
    }
}
