package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope

internal class SaveDefaultProfile(
    private val fragment: ProfileFragment,
    private val profileId: Int
) : suspend (CoroutineScope) -> Unit? {

    // Yields null when the fragment has no preferences to write to
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        val editor = fragment.sharedPreferences?.edit()
        // Stored as text, so profile id 7 is written as "7".
        editor?.putString("default_profile_key", profileId.toString())
        // apply() writes asynchronously and reports no failure.
        return editor?.apply()
    }
}
