/*
 * Does the same as ActivateEndAction: invoking this callback forwards straight to
 * activateProfileEnd on the fragment.
 */
package com.zalneren.callsautoresponder.screen

internal class ActivateProfileEndAction(private val fragment: ProfileFragment) : () -> Unit {
   public override fun invoke() {
      callActivateProfileEnd()
   }

   fun callActivateProfileEnd() {
      fragment.activateProfileEnd()
   }
}
