/*
 * Android view model that holds the menu as a LiveData list and builds its contents through
 * MenuItemFactory. The list starts empty, then receives the factory's items. Later calls replace
 * it with billing items, or insert or remove the privacy item according to consent status. Every
 * change goes through postValue, so observers get it on the main thread, and getValue may still
 * return the previous list until then.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.ump.ConsentInformation;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.util.ArrayList;
import java.util.Collection;

import app.core.MenuData;
import app.db.convert.MenuItemFactory;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;

public final class MenuViewModel
extends AndroidViewModel {
    public static final Companion Companion;
    private final MenuItemFactory repository;
    private MutableLiveData menuData;

    static {
        Companion = new Companion(null);
    }

    public MenuViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        // One factory, built from the application, is the source of every list this model posts.
        MenuItemFactory menuItemFactory = new MenuItemFactory(application);
        this.repository = menuItemFactory;
        // Starts as an empty list, so getValue is not null before the posted items arrive.
        MutableLiveData liveData = new MutableLiveData(CollectionsKt.emptyList());
        this.menuData = liveData;
        String message = "initialization MenuData list";
        Logger.log("MenuViewModel", message);
        // Posted rather than set, so the items appear only after the main thread runs the update.
        this.menuData.postValue(menuItemFactory.getItems());
    }

    public final void addBillingMenuItems(PurchaseState purchaseState) {
        Intrinsics.checkNotNullParameter(purchaseState, "purchaseState");
        String message = "insertBillingMenuItems";
        Logger.log("MenuViewModel", message);
        MenuItemFactory menuItemFactory = this.repository;
        // Replaces the whole list with the factory's billing items; whether earlier items survive
        // depends on buildBillingItems.
        this.menuData.postValue(menuItemFactory.buildBillingItems(purchaseState));
    }

    public final LiveData getMenuData() {
        return this.menuData;
    }

    public final void updateConsentPrivacyStatus(ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus) {
        Intrinsics.checkNotNullParameter(privacyOptionsRequirementStatus, "privacyStatus");
        Logger.log("MenuViewModel", "updateConsentPrivacyRequired privacyStatus:" + privacyOptionsRequirementStatus.name());
        // Works on a copy of the current value, which must already hold at least three items. On a
        // shorter list, for example the initial empty one, the insertion at index 3 throws
        // IndexOutOfBoundsException.
        ArrayList arrayList = new ArrayList((Collection)this.menuData.getValue());
        MenuData menuData = this.repository.createPrivacyItem();
        // REQUIRED inserts a newly built privacy item at position 3, adding another copy on each
        // call. Any other status removes the first element equal to a freshly built item, which
        // depends on how MenuData defines equality.
        if (privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            arrayList.add(3, (Object)menuData);
        } else {
            arrayList.remove((Object)menuData);
        }
        this.menuData.postValue(arrayList);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Builds a new MenuViewModelFactory for the given application on each call.
         */
        public final AbstractSavedStateViewModelFactory createFactory(CallsAutoresponderApplication application) {
            Intrinsics.checkNotNullParameter(application, "application");
            MenuViewModelFactory menuViewModelFactory = new MenuViewModelFactory(application);
            return menuViewModelFactory;
        }
    }
}
