/*
 * Returns the single Fragment captured at construction on each invocation.
 */
package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
