/*
 * Wraps the fragment's profile alarm activation as a no-argument callback; invoking it calls
 * activateProfileAlarm on the fragment.
 */
package com.zalneren.callsautoresponder.screen

internal class ActivateAlarmAction(
private val fragment: ProfileFragment) : () -> Unit {

   public override fun invoke() {
      callActivateProfileAlarm()
   }

   fun callActivateProfileAlarm() {
      fragment.activateProfileAlarm()
   }
}
