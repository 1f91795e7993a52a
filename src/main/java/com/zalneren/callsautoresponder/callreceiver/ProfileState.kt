package com.zalneren.callsautoresponder.callreceiver

import android.content.Context
import app.core.SettingsHandler
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The profiles' state as the receivers read it.
 */
object ProfileState {

    /** Id of the profile that runs now, -1 when none; read on the IO dispatcher, so any thread may ask. */
    @JvmStatic
    fun activeProfileId(context: Context): Int = runBlocking(Dispatchers.IO) {
        CallsAutoresponderApplication.getInstance()!!.activeProfileHolder.getCurrentProfileId()
    }

    /** Records whether the event of that profile has ended. */
    @JvmStatic
    fun setEventState(ended: Boolean, context: Context, profileId: Int) {
        SettingsHandler.getInstance(context).saveBoolean("event_ended_$profileId", ended, true)
    }
}
