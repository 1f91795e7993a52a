/*
 * Suspending job that switches the fragment out of delete mode when run.
 */
package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope

internal class TurnOffDeleteModeJob(
private val fragment: ProfileFragment) : suspend (CoroutineScope) -> Unit {

   override suspend fun invoke(scope: CoroutineScope) {
      fragment.turnDeleteMode(false)
   }
}
