/*
 * Wraps the fragment's profile end activation as a no-argument callback; invoking it forwards to
 * activateProfileEnd on the fragment.
 */
package com.zalneren.callsautoresponder.screen

internal class ActivateEndAction(private val fragment: ProfileFragment) : () -> Unit {
   public override fun invoke() {
      callActivateProfileEnd()
   }

   fun callActivateProfileEnd() {
      fragment.activateProfileEnd()
   }
}
