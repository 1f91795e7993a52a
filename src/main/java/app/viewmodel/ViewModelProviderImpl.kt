/*
 * Returns the view model cached in the store under a key, or on a miss creates one through the
 * factory and caches it under that key.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import d1.g_2
import kotlin.reflect.KClass

class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras,
) {

    fun <T : ViewModel> get(
        modelClass: KClass<T>,
        key: String = g_2.a.e(modelClass),
    ): T {
        val viewModel = store.get(key)

        // A cached value of another class under the same key counts as a miss and is overwritten
        // by the new instance.
        if (modelClass.isInstance(viewModel)) {
            // On a hit, a requery-aware factory can refresh the existing instance before it is
            // returned.
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        // The extras are copied and the key is added, so the factory sees the key while the shared
        // extras stay unchanged.
        val extras = MutableCreationExtras(extras)
                .apply {
                    set(g_2.a_2.a, key)
                }
        return ViewModelFactories.createViewModel(this.factory, modelClass, extras)
                .also {
                    store.put(key, it)
                }
    }
}
