/*
 * Function object of arity one that the factory calls with the creation extras to build a fresh
 * MainViewModel. One shared instance serves every call.
 */
package app.viewmodel2;

import kotlin.jvm.functions.Function1;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MainViewModelInitializer
extends Lambda
implements Function1 {
    public static final MainViewModelInitializer instance;
    static {
        MainViewModelInitializer mainViewModelInitializer;
        instance = mainViewModelInitializer = new MainViewModelInitializer();
    }

    MainViewModelInitializer() {
        super(1);
    }

    public final MainViewModel createViewModel(CreationExtras creationExtras) {
        // The extras must not be null, yet nothing else is read from them.
        Intrinsics.checkNotNullParameter(creationExtras, "$this$initializer");
        MainViewModel mainViewModel = new MainViewModel();
        return mainViewModel;
    }

    public Object invoke(Object object) {
        // Casts its argument, so anything other than CreationExtras raises ClassCastException.
        return this.createViewModel((CreationExtras)object);
    }
}
