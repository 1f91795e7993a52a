package app.viewmodel2;

import functions.UnaryFunction;
import app.viewmodel.CreationExtras;
import kotlin.jvm.internal.Intrinsics;
import jvm.LambdaBase;

/**
 * Stateless creator registered with the factory, so one shared instance serves every request.
 */
final class MainViewModelInitializer
extends LambdaBase
implements UnaryFunction {
    public static final MainViewModelInitializer instance;
    static {
        MainViewModelInitializer mainViewModelInitializer;
        instance = mainViewModelInitializer = new MainViewModelInitializer();
    }

    MainViewModelInitializer() {
        // Arity 1, since invoke takes a single CreationExtras.
        super(1);
    }

    public final MainViewModel createViewModel(CreationExtras creationExtras) {
        Intrinsics.checkNotNullParameter(creationExtras, "$this$initializer");
        MainViewModel mainViewModel = new MainViewModel();
        return mainViewModel;
    }

    /**
     * An argument that is not a CreationExtras throws ClassCastException, and a null one throws in
     * createViewModel.
     */
    public Object invoke(Object object) {
        object = (CreationExtras)object;
        return this.createViewModel((CreationExtras)object);
    }
}
