/*
 * Suspending job that returns whether the contacts read permission is held. It passes a callback
 * that makes the fragment request it.
 */
package com.zalneren.callsautoresponder.screen

import kotlinx.coroutines.CoroutineScope
import permissions.PermissionHelper

internal class ContactsPermissionJob(private val fragment: ProfileFragment) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // requireContext throws when the fragment is detached, so start this job only while the
        // fragment is attached.
        return PermissionHelper.checkReadContactsPermission(fragment.requireContext()) { fragment.askReadContactsPermission() }
    }

}
