package com.zalneren.callsautoresponder.screen

/**
 * Wraps the fragment's Bluetooth activation as a plain no-argument callback.
 */
internal class ActivateBluetoothAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() {
        fragment.activateProfileBluetooth()
    }
}
