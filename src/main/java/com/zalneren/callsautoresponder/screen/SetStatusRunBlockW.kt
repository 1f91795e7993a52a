package com.zalneren.callsautoresponder.screen

// Collects for as long as the scope lives; the flow never completes
private suspend fun SetStatus.observePurchaseStates() {
    billingViewModel.purchaseStates().collect { state ->
        if (state.isPurchased()) {
            applyPurchaseState(state)
            applyPurchaseUi(state)
            if (needsRefresh()) {
                reloadData()
                scheduleRetry(10000)
            }
            hideProgress()
        }
    }
}
