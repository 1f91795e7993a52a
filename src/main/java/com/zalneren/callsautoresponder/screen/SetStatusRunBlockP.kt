/*
 * Suspending wrapper that refreshes the screen by updating its view state.
 */
package com.zalneren.callsautoresponder.screen

private suspend fun SetStatus.refreshViewState() {
    updateViewState()
}
