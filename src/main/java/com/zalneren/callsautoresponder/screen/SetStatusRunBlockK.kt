/*
 * Suspending extension that only loads the screen's current data.
 */
package com.zalneren.callsautoresponder.screen

private suspend fun SetStatus.runBlock() {
    loadCurrentData()
}
