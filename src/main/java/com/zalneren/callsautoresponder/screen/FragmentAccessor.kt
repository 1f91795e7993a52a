/*
 * Wraps one fixed Fragment as a function; every call returns that same instance.
 */
package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment

class FragmentAccessor(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
