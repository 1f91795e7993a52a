/*
 * Coroutine body that ignores its scope and calls updateStatus on the given SetStatus.
 */
package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope

internal class UpdateStatusCoroutine(private val status: SetStatus) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        status.updateStatus()
    }
}
