/*
 * Wraps a Fragment as a function that always returns the constructor's instance.
 */
package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment

class FragmentSource(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
