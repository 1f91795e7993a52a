/*
 * Singleton callback with an empty body, usable wherever a no-op action is needed.
 */
package com.zalneren.callsautoresponder.screen

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
