/*
 * Has the same behavior as FragmentViewModelStoreProvider: the first call resolves the lazy owner,
 * and every call returns that owner's ViewModelStore.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreGetter(
    private val lazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore {
        return lazy.value.viewModelStore
    }
}
