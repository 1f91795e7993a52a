/*
 * Checks that preferences set through the settings screens take effect and persist. The dark-mode
 * choice reaches AppCompatDelegate, and Application.onCreate applies it again. The default-profile
 * choice is written to the database and read back on reopening. ProfileSettings writes under one
 * profile's prefix, where SharedPreferenceData reads it. Purchases a test needs are granted
 * through own, which sets owned so the @After step clears them. Night mode is reset and the
 * database closed after every test.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.animation.SharedPreferenceData
import com.android.billingclient.api.BillingClient
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.ProfileSettings
import com.zalneren.callsautoresponder.screen.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Settings (theme, default profile) and a profile's own settings, as the screens store them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    /**
     * Set by own, so only tests that bought something pay for clearing purchases afterwards.
     */
    private var owned = false

    @After
    fun forget() {
        // The default night mode is process-wide, so it is put back to follow-system for the next
        // test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        if (owned) {
            BillingClient.setPurchasedForTest()
            app.billingComponent.queryPurchases()
            await { runBlocking { app.purchasesRepository.purchaseStates.first() }.isEmpty() }
        }
        CallsAutoresponderDataBase.closeDatabase()
    }

    @Test
    fun darkThemeIsAppliedAndKeptAfterARestart() {
        val settings = fragmentOf(Robolectric.buildActivity(Settings::class.java).setup().get())
        // Choosing "2" is expected to switch the app to MODE_NIGHT_YES at once.
        settings.findPreference<ListPreference>("dark_mode_key")!!.value = "2"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // With the mode reset by hand, only the stored preference can bring MODE_NIGHT_YES back
        // when onCreate runs again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun chosenDefaultProfileIsKept() {
        // The default-profile preference is enabled only with this purchase. The wait needs more
        // than one status and a stored default, so there is another value to switch to.
        own("smsautoreply.add.one.touch.activated.status")
        await {
            runBlocking(Dispatchers.IO) {
                app.statusesRepository.statusesFlow.first().size > 1 && app.deviceProfileLookup.getDefaultProfileStatusId() != 0
            }
        }
        val pref = fragmentOf(Robolectric.buildActivity(Settings::class.java).setup().get())
            .findPreference<ListPreference>("default_profile_key")!!
        assertTrue(pref.isEnabled)
        await { pref.entryValues != null && pref.value != null }
        // Takes the first value that differs from the current one, so the change can be observed.
        val chosen = pref.entryValues.first { it != pref.value }.toString()
        val chosenName = pref.entries[pref.findIndexOfValue(chosen)].toString()
        pref.value = chosen
        // The preference values are status ids, so the stored default must equal the chosen value
        // as an Int.
        await { runBlocking(Dispatchers.IO) { app.deviceProfileLookup.getDefaultProfileStatusId() } == chosen.toInt() }

        val reopened = fragmentOf(Robolectric.buildActivity(Settings::class.java).setup().get())
            .findPreference<ListPreference>("default_profile_key")!!
        // the summary is set once the default is read back from the database
        await { reopened.summary?.contains(chosenName) == true }
        assertEquals(chosen, reopened.value)
    }

    @Test
    fun profileSettingIsWhatThatProfileReads() {
        val intent = Intent(app, ProfileSettings::class.java)
            .putExtra(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, SharedPreferenceData.getProfilePrefix(app, 3))
        val profile = fragmentOf(Robolectric.buildActivity(ProfileSettings::class.java, intent).setup().get())
        profile.findPreference<SwitchPreferenceCompat>("respond_once_key")!!.isChecked = true
        profile.findPreference<ListPreference>("respond_after_key")!!.value = "15"
        profile.findPreference<SwitchPreferenceCompat>("ignore_long_numbers_key")!!.isChecked = false

        // Reading profile 3 gives the values just set; respond-after "15" reads back as 15
        // minutes.
        val read = SharedPreferenceData(app, 3)
        assertTrue(read.respondOnce)
        assertEquals(15, read.respondAfterMinutes)
        assertFalse(read.ignoreLongNumbers)
        // Profile 4 is untouched and reads its defaults: respond-once off, ignore long numbers on.
        val other = SharedPreferenceData(app, 4)
        assertFalse(other.respondOnce)
        assertTrue(other.ignoreLongNumbers)
    }

    private fun own(sku: String) {
        BillingClient.setPurchasedForTest(sku)
        owned = true
        app.billingRepository // syncs what billing holds into the database
        // Querying makes billing report the SKU, and the wait lasts until it is stored.
        app.billingComponent.queryPurchases()
        await { runBlocking { app.purchasesRepository.purchaseStates.first() }.any { it.sku == sku } }
    }

    private fun fragmentOf(activity: AppCompatActivity): PreferenceFragmentCompat {
        // The fragment is added asynchronously, so this waits until the container holds it.
        await { activity.supportFragmentManager.findFragmentById(R.id.settings_container) != null }
        return activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
    }

    private fun await(condition: () -> Boolean) {
        // A 5 s limit; the looper is idled before each 20 ms sleep and the condition checked
        // again.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
