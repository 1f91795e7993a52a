/*
 * Saved-state view model factory that builds a new MenuViewModel from the stored application on
 * each create call.
 */
package app.viewmodel2;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import kotlin.jvm.internal.Intrinsics;

public final class MenuViewModelFactory
extends AbstractSavedStateViewModelFactory {
    final CallsAutoresponderApplication application;

    MenuViewModelFactory(CallsAutoresponderApplication callsAutoresponderApplication) {
        super();
        this.application = callsAutoresponderApplication;
    }

    /**
     * The key, class and saved-state handle are null-checked but otherwise ignored, so every
     * request returns a MenuViewModel whatever class was asked for.
     */
    protected ViewModel create(String key, Class modelClass, SavedStateHandle handle) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(handle, "handle");
        MenuViewModel menuViewModel = new MenuViewModel(this.application);
        return menuViewModel;
    }
}
