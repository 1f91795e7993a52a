/*
 * Waits the given delay in the caller's coroutine, then runs the motion layout's i0 on the main
 * thread.
 */
package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun SetStatus.runBlock(delayMillis: Long) {
    delay(delayMillis)
    withContext(Dispatchers.Main) {
        binding.motionLayout.i0()
    }
}
