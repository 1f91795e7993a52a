/*
 * Shows the settings screen with a theme list and a default-profile list. The profile list is
 * filled from observed statuses, and after each refresh the stored default id is read on the IO
 * dispatcher and selected again on the main thread. Changes arrive through the shared-preference
 * listener, registered in onCreatePreferences and removed in onDestroy: theme changes are applied
 * app-wide, profile changes go to the profile view model. Coroutines run on the main dispatcher
 * under a job made in onCreatePreferences, so nothing may launch before it.
 */
package com.zalneren.callsautoresponder.screen

import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.preference.ListPreference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import app.contacts.model.StatusesData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.viewmodel2.ProfileViewModel
import app.viewmodel2.StatusViewModel
import kotlin.coroutines.CoroutineContext

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {

    /**
     * Assigned in onCreatePreferences; reading coroutineContext before that throws because the
     * property is lateinit.
     */
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private val profileViewModel: ProfileViewModel by viewModels { ProfileViewModel.factory }
    private var darkModePref: ListPreference? = null
    private var defaultProfilePref: ListPreference? = null
    private val statusViewModel: StatusViewModel by viewModels { StatusViewModel.FACTORY }
    private lateinit var preferences: SharedPreferences

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Logger.log(TAG, "onCreatePreferences rootKey=$rootKey")
        job = Job()
        // With no arguments or no such key this yields true, so the profile list stays enabled.
        val hasDefaultProfile = arguments?.getBoolean("has_default") ?: true

        preferenceManager.setStorageDefault()

        setPreferencesFromResource(R.xml.preferences, rootKey)

        preferences = CallsAutoresponderApplication.getSharedPreferences(requireContext())
        // Switches the displayed root to the nested screen with this key from the inflated XML.
        preferenceScreen = findPreference<PreferenceScreen>("preferenceScreen")

        darkModePref = findPreference("dark_mode_key")
        defaultProfilePref = findPreference("default_profile_key")
        updateThemeSummary()

        // Registered only after both list preferences are looked up, so callbacks can reach them;
        // onDestroy removes it.
        preferences.registerOnSharedPreferenceChangeListener(this)

        defaultProfilePref?.isEnabled = hasDefaultProfile

        // The observer follows the fragment's lifecycle, and each emission rebuilds the profile
        // options.
        statusViewModel.getLiveStatuses().observe(this) { statuses ->
            updateStatusListOptions(statuses)
        }
    }

    override fun onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        Logger.log(TAG, "onSharedPreferenceChanged key=$key")
        if (key == "dark_mode_key") {
            val darkModePref: ListPreference? = darkModePref
            if (darkModePref != null) {
                Logger.log(TAG, "Theme is ${darkModePref.entry} - ${darkModePref.value}")
                updateThemeSummary()

                // Update theme on app level
                CallsAutoresponderApplication.applyDisplayPreferences(requireContext())
            }
        } else if (key == "default_profile_key") {
            val defaultProfilePref: ListPreference? = defaultProfilePref
            if (defaultProfilePref != null) {
                Logger.log(TAG, "Set default profile to ${defaultProfilePref.entry} - ${defaultProfilePref.value}")
                // The value is a recordId string taken from entryValues, so toInt recovers the id;
                // a null value skips the save.
                defaultProfilePref.value?.let {
                    profileViewModel.setDefaultProfileStatusId(it.toInt())
                }
                updateDefaultProfileSummary()
            }
        }
    }

    private fun updateThemeSummary() {
        val darkModePref: ListPreference? = darkModePref
        if (darkModePref != null) {
            var summaryResId = R.string.display_theme_system_default_summary
            // "1" gives the light summary and "2" the dark one; any other value, null included,
            // keeps the system-default summary.
            if (darkModePref.value == "1") {
                summaryResId = R.string.display_theme_light_summary
            } else if (darkModePref.value == "2") {
                summaryResId = R.string.display_theme_dark_summary
            }
            darkModePref.summary = resources.getString(summaryResId)
        }
    }

    private fun updateDefaultProfileSummary() {
        defaultProfilePref?.let {
            it.summary = resources.getString(R.string.use_as_default_summary).replace("%s", it.entry.toString())
        }
    }

    private fun updateStatusListOptions(statuses: List<StatusesData>?) {
        Logger.log(TAG, "updateStatusList")
        statuses?.let {
            // Both arrays come from the same list in the same order, so index i pairs a status
            // name with its recordId.
            defaultProfilePref?.entries = statuses.map { s -> s.name }.toTypedArray()
            defaultProfilePref?.entryValues = statuses.map { s -> s.recordId.toString() }.toTypedArray()
            // Replacing the options does not select anything, so the stored default is looked up
            // and selected again.
            updateDefaultStatusId()
        }
    }

    private fun updateDefaultStatusId() {
        launch {
            // The id is read off the main thread, and the preference is updated afterwards on
            // Main.
            val defaultProfileId = withContext(Dispatchers.IO) {
                profileViewModel.getDefaultProfileStatusId()
            }
            Logger.log(TAG, "updateDefaultStatusId to $defaultProfileId")
            withContext(Dispatchers.Main) {
                defaultProfilePref?.let {
                    it.setDefaultValue(defaultProfileId.toString())
                    // Selecting the stored id lets entry resolve to the matching name for the
                    // summary; an id missing from entryValues leaves entry null.
                    it.value = defaultProfileId.toString()
                    updateDefaultProfileSummary()
                }
            }
        }
    }

    companion object {
        private const val TAG = "SettingsFragment"
    }
}
