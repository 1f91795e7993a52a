/*
 * Blocking helpers shared by the Robolectric tests.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs a database call off the main thread, as Room wants, and waits for its result. */
fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Lets the main looper run until [condition] holds, failing with [what] after 300 rounds. */
fun waitFor(what: String, condition: () -> Boolean) {
    // Each round advances the main looper 20 ms before checking, so the looper always runs at
    // least once, and 300 rounds bound the wait.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    }
    fail(what)
}
