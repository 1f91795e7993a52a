/*
 * ViewModel that exposes one MainDataEvent stream, starting at NONE and moving to INITIALIZED when
 * postInitialized is called. Its shared factory is built once, at class load, and creates
 * instances through MainViewModelInitializer.
 */
package app.viewmodel2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import logging.Logger;

public final class MainViewModel
extends ViewModel {
    public static final Companion Companion;
    private static final ViewModelProvider.Factory factory;
    /**
     * Seeded in the constructor, so observers receive a NONE event before anything is posted.
     */
    private MutableLiveData mainData;

    static {
        Companion = new Companion(null);
        // The builder maps MainViewModel's class to the initializer, so the built factory can
        // create that class and fails for any other.
        InitializerViewModelFactoryBuilder builder = new InitializerViewModelFactoryBuilder();
        MainViewModelInitializer viewModelInitializer = MainViewModelInitializer.instance;
        builder.addInitializer(Reflection.getOrCreateKotlinClass(MainViewModel.class), viewModelInitializer);
        factory = builder.build();
    }

    public MainViewModel() {
        Logger.log("MainViewModel", "#### MainViewModel init ####");
        MainDataEvent mainDataEvent = new MainDataEvent(MainState.NONE);
        MutableLiveData liveData = new MutableLiveData(mainDataEvent);
        this.mainData = liveData;
    }

    public static final ViewModelProvider.Factory getFactory() {
        return factory;
    }

    /**
     * Handed out as read-only LiveData, so only this class can post new events.
     */
    public final LiveData getMainData() {
        return this.mainData;
    }

    public final void postInitialized() {
        String message = "#### newMainDataEvent.postValue ####";
        Logger.log("MainViewModel", message);
        MainDataEvent event = new MainDataEvent(MainState.INITIALIZED);
        // postValue delivers the event on the main thread, so this may be called from a background
        // thread. Observers see INITIALIZED only after that dispatch runs.
        this.mainData.postValue(event);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ViewModelProvider.Factory getFactory() {
            return MainViewModel.getFactory();
        }
    }
}
