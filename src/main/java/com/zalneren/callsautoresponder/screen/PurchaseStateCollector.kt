/*
 * Suspending job that collects the purchases ViewModel's state flow for the fragment. Each ready
 * state updates the fragment's default and alarm flags, then refreshes the whole profiles list.
 */
package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger
import app.viewmodel2.PurchaseState

internal class PurchaseStateCollector(private val fragment: ProfileFragment) : suspend (CoroutineScope) -> Unit {
   override suspend fun invoke(scope: CoroutineScope) {
      // collect keeps this job suspended while the flow emits, so the job lasts as long as its
      // coroutine scope.
      fragment.getPurchasesViewModel().state.collect(object : FlowCollector<PurchaseState> {
         override suspend fun emit(state: PurchaseState) {
            Logger.log("ProfileFragment", "Collect purchase state $state")
            // States that are not ready are only logged and change nothing.
            if (state.isReady) {
               fragment.setHasDefault(state.hasDefault())
               fragment.setHasAlarm(state.hasAlarm())
               // notifyDataSetChanged rebinds every row after both flags are set. If the list has
               // no adapter, nothing happens.
               fragment.getBinding().profilesList.adapter?.notifyDataSetChanged()
            }
         }
      })
   }
}
