/*
 * Checks the repositories the test application hands out against its real database: statuses with
 * their messages and profiles, profile lookup by Bluetooth device name, the reply time table, and
 * stored purchases. Blocking repository calls run inside withContext(Dispatchers.IO) so they stay
 * off the main thread. Flows are read with first() to take a single snapshot. The shared database
 * is closed after every test.
 */
package com.zalneren.smsautoreplytextmessagefree

import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import com.android.billingclient.api.Purchase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repositories the Application hands out, over its database. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * The cast throws ClassCastException unless Robolectric runs the app with
     * CallsAutoresponderApplication as its Application.
     */
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @After
    fun forgetDatabase() {
        // Runs after every test, so one test's database instance is not carried into the next.
        CallsAutoresponderDataBase.closeDatabase()
    }

    @Test
    fun aNewStatusAndAProfileOfItAreSavedAndActivated() = runBlocking {
        val statuses = app.statusesRepository
        // The message goes in first because the status stores the message's id; insertMessage
        // returns a Long, which is narrowed with toInt() for insertStatus.
        val messageId = app.messageRepository.insertMessage(MessageData(null, 1, "Back on Monday", -1))
        val statusId = statuses.insertStatus("Away", 1, messageId.toInt())
        // One snapshot of the list must already hold a row with the returned id and the given
        // name.
        assertTrue(statuses.statusesFlow.first().any { it.recordId == statusId && it.name == "Away" })
        assertTrue(withContext(Dispatchers.IO) { statuses.containsStatus("Away") })

        val profiles = app.deviceProfileLookup
        val profileId = profiles.saveProfile(ProfilesData(statusId, 1, 3, "8:0", "2:3:2031"))
        assertEquals(statusId, withContext(Dispatchers.IO) { profiles.getProfileById(profileId) }!!.statusId)
        // A freshly saved profile counts as inactive; only the setActive call below makes
        // hasActiveProfileByStatusId return true.
        assertFalse(profiles.hasActiveProfileByStatusId(statusId))
        withContext(Dispatchers.IO) { profiles.setActive(profileId, true) }
        assertTrue(profiles.hasActiveProfileByStatusId(statusId))
        // The details join the profile to its status and to that status's message, which is how
        // the reply text is reached through statusesDetails.messageData.
        val details = withContext(Dispatchers.IO) { profiles.getProfileDetails(profileId) }!!
        assertEquals("Back on Monday", details.statusesDetails.messageData.message)

        // deleting a status takes its profiles first (StatusDetailsViewModel)
        profiles.deleteProfilesByStatusId(statusId)
        statuses.deleteStatus(statusId)
        assertFalse(statuses.statusesFlow.first().any { it.recordId == statusId })
        // Looking up the deleted profile's id gives null rather than throwing.
        assertEquals(null, withContext(Dispatchers.IO) { profiles.getProfile(profileId) })
    }

    @Test
    fun bluetoothProfileIsFoundByAnyOfItsDevices() = runBlocking {
        val profiles = app.deviceProfileLookup
        val profile = ProfilesData(1, 1, 4, "0:0", "1:0:2030")
        // Several device names are kept in one string separated by ';'; the profile is also set
        // active before saving.
        profile.bluetoothDevices = "Car kit;Headset"
        profile.active = 1
        val profileId = profiles.saveProfile(profile)
        // "Headset", the second name in the list, finds the profile; a name not in the list gives
        // -1.
        assertEquals(profileId, withContext(Dispatchers.IO) { profiles.getProfileIdByDevice("Headset") })
        assertEquals(-1, withContext(Dispatchers.IO) { profiles.getProfileIdByDevice("Speaker") })
    }

    @Test
    fun timeTableHoldsBackASecondReplyWithinTheWindow() = runBlocking {
        val timeTable = app.timeTable
        withContext(Dispatchers.IO) {
            // Worked numbers: the reply is recorded at 100_000. At 110_000 the gap of 10_000 is
            // within the 20_000 window; at 130_000 the gap of 30_000 is outside it; a number never
            // inserted is never within.
            timeTable.insert(1, "+15550100", 100_000L)
            assertTrue(timeTable.contains("+15550100"))
            assertTrue(timeTable.wasRespondedWithin("+15550100", 110_000L, 20_000L))
            assertFalse(timeTable.wasRespondedWithin("+15550100", 130_000L, 20_000L))
            assertFalse(timeTable.wasRespondedWithin("+15550199", 110_000L, 20_000L))
            // clear empties the whole table, so contains turns false for the number inserted
            // above.
            timeTable.clear()
            assertFalse(timeTable.contains("+15550100"))
        }
    }

    @Test
    fun purchasesKeepOnlyWhatBillingStillHolds() = runBlocking {
        val purchases = app.purchasesRepository
        // Each update replaces the stored list with what billing reports, so the stored SKUs
        // follow the latest list.
        purchases.updatePurchases(listOf(Purchase("smsautoreply.add.tts", "token-1", 1_000L)))
        assertEquals(listOf("smsautoreply.add.tts"), purchases.purchaseStates.first().map { it.sku })
        // a purchase billing no longer reports (refunded, cancelled) locks its feature again
        purchases.updatePurchases(emptyList())
        assertTrue(purchases.purchaseStates.first().isEmpty())
    }
}
