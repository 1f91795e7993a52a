/*
 * Fills two text views once, at creation: the current profile's status name, looked up on the IO
 * dispatcher, and the respond_counter setting. A null anywhere in the lookup shows
 * short_status_none, and a missing counter shows 0.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.core.SettingsHandler
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The profile that runs now and the replies counted for it (opened from the status widget).
 */
class ShortStatus : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.short_status)
        lifecycleScope.launch {
            val name = withContext(Dispatchers.IO) {
                val app = CallsAutoresponderApplication.getInstance()!!
                app.deviceProfileLookup.getProfileAndStatus(app.activeProfileHolder.getCurrentProfileId())?.statusData?.name
            }
            // This runs back on the main thread, since lifecycleScope uses the main dispatcher;
            // the coroutine is cancelled if the activity is destroyed first.
            findViewById<TextView>(R.id.status_name).text = name ?: getString(R.string.short_status_none)
            findViewById<TextView>(R.id.respond_counter).text =
                getString(R.string.short_status_counter, SettingsHandler.getInstance(this@ShortStatus).getInt("respond_counter", 0))
        }
    }
}
