/*
 * Produces CreationExtras lazily: a non-null producer is invoked, and a null one falls back to the
 * activity's default extras.
 */
package com.zalneren.callsautoresponder.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer4(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
