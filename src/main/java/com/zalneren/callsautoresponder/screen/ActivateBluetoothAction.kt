/*
 * Wraps the fragment's Bluetooth activation as a no-argument callback; invoking it just forwards
 * to activateProfileBluetooth on the fragment.
 */
package com.zalneren.callsautoresponder.screen

internal class ActivateBluetoothAction(private val fragment: ProfileFragment) : () -> Unit {
   public override fun invoke() {
      callActivateProfileBluetooth()
   }

   fun callActivateProfileBluetooth() {
      fragment.activateProfileBluetooth()
   }
}
