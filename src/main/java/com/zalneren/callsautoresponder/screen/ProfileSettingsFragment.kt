/*
 * A PreferenceFragmentCompat screen whose values live in a prefixed slice of the app preferences.
 * A PreferenceDataStore is installed before inflating, and it puts the profile's prefix in front
 * of every key it reads or writes. The read-out category is enabled from a fragment argument.
 */
package com.zalneren.callsautoresponder.screen

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import logging.Logger

/**
 * The reply settings of one profile. The root key (PREFERENCE_ROOT) is the profile's prefix
 * (SharedPreferenceData.getProfilePrefix); each key of R.xml.profile_preferences is stored under
 * that prefix in the app preferences, where SharedPreferenceData reads it for the profile.
 */
class ProfileSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Logger.log(TAG, "onCreatePreferences rootKey=$rootKey")
        // Set before inflating, so the preferences read their stored values through it.
        preferenceManager.preferenceDataStore =
            ProfilePreferences(CallsAutoresponderApplication.getSharedPreferences(requireContext()), rootKey ?: "")
        // A null root key inflates the whole XML; rootKey serves only as the prefix, and a null
        // rootKey becomes an empty prefix, so the keys are then stored without a prefix. A missing
        // ARG_PARAM_HAS_TTS argument disables the read-out category.
        setPreferencesFromResource(R.xml.profile_preferences, null)
        // Reading aloud is a purchased feature.
        findPreference<Preference>("read_out_category")?.isEnabled = arguments?.getBoolean(ARG_PARAM_HAS_TTS) ?: false
    }

    /**
     * Example: with prefix P and key signature, the value goes to key Psignature. Only boolean,
     * string and int are overridden; other types throw UnsupportedOperationException from the base
     * class.
     */
    private class ProfilePreferences(private val preferences: SharedPreferences, private val prefix: String) :
        PreferenceDataStore() {
        override fun getBoolean(key: String, defValue: Boolean) = preferences.getBoolean(prefix + key, defValue)

        /**
         * apply writes to disk asynchronously, but later reads see the new value at once.
         */
        override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(prefix + key, value).apply()

        override fun getString(key: String, defValue: String?) = preferences.getString(prefix + key, defValue)

        override fun putString(key: String, value: String?) = preferences.edit().putString(prefix + key, value).apply()

        override fun getInt(key: String, defValue: Int) = preferences.getInt(prefix + key, defValue)

        override fun putInt(key: String, value: Int) = preferences.edit().putInt(prefix + key, value).apply()
    }

    companion object {
        private const val TAG = "ProfileSettingsFragment"
        private const val ARG_PARAM_HAS_TTS = "param_has_tts"
    }
}
