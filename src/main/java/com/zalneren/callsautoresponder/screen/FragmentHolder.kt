/*
 * A function object returning the fragment given at construction, which is also exposed publicly.
 */
package com.zalneren.callsautoresponder.screen

import androidx.fragment.app.Fragment

class FragmentHolder(val fragment: Fragment) : () -> Fragment { override fun invoke(): Fragment = fragment }
