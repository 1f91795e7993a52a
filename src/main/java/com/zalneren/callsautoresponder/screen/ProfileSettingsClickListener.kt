/*
 * Click listener that opens the ProfileSettings activity for one profile. At construction it
 * builds a subtitle from the profile's run mode and the view holder's displayed time or dates. On
 * click it sends the profile's preference prefix, the status name and that subtitle as intent
 * extras.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.view.View
import com.zalneren.smsautoreplytextmessagefree.R
import logging.Logger
import app.contacts.model.ProfileDetails
import app.animation.SharedPreferenceData.getProfilePrefix

class ProfileSettingsClickListener internal constructor(
 private val profile: ProfileDetails, private val fragment: ProfileFragment, responder: ProfileFragment.ResponderViewHolder) : View.OnClickListener {

   /**
    * Computed once in init, so it reflects the holder's views when the listener is created, not
    * when it is clicked.
    */
   private val text: String

   // Second toolbar line: manual run, bluetooth device, date range or time
   init {
      // The checks run in order: manual run first, then Bluetooth, then sender type 1. A profile
      // matching several conditions takes the first.
      if (profile.profilesData.isManualRun()) {
         text = fragment.getString(R.string.run_manual)
      } else if (profile.profilesData.isBluetoothRun()) {
         text = fragment.getString(R.string.profile_settings_bluetooth) + " " + profile.profilesData.getBluetoothDevices()
      } else if (profile.profilesData.getSenderType() == 1) {
         val from = fragment.getResources().getString(R.string.from)
         val fromDateText = responder.getFromDate().text
         val resources = fragment.getResources()
         val to = resources.getString(R.string.to)
         val toDateText = responder.getToDate().text
         text = "$from $fromDateText $to $toDateText"
      } else {
         // Any other sender type uses the holder's time text as the subtitle.
         text = responder.getTime().text.toString()
      }
   }

   public override fun onClick(v: View) {
      val profileSettings = Intent(fragment.parentActivity, ProfileSettings::class.java)
      // A null profile id becomes -1 before the prefix lookup and logging.
      val profileId = profile.profilesData.getProfileId() ?: -1
      Logger.log("ProfileFragment", "profileSettings click profileId=$profileId")
      // The key is PreferenceFragmentCompat's root-preference argument. The settings screen
      // therefore opens at this profile's preference subtree.
      profileSettings.putExtra("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", getProfilePrefix(fragment.requireContext(), profileId))
      profileSettings.putExtra("toolbar_title", profile.statusesDetails.getStatusesData().getName())
      // The trim drops leading and trailing characters at or below space, including control
      // characters.
      profileSettings.putExtra("toolbar_title2", text.trim { it <= ' ' })
      // The safe call skips starting the activity when the fragment has no parent activity.
      fragment.parentActivity?.startActivity(profileSettings)
   }
}
