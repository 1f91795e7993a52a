/*
 * Suspending job that returns whether Bluetooth permissions are held. It hands PermissionHelper a
 * callback that makes the fragment ask for them.
 */
package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope
import permissions.PermissionHelper

internal class BluetoothPermissionJob(
 private val fragment: ProfileFragment) : suspend (CoroutineScope) -> Boolean {

   public override suspend fun invoke(scope: CoroutineScope): Boolean {
      // requireContext throws if the fragment is not attached, so run this only while the fragment
      // is attached.
      return PermissionHelper.checkBluetoothPermissions(fragment.requireContext()) { fragment.askBluetoothPermissions() }
   }
}
