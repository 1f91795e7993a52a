/*
 * Shows a profile's preference screen once purchase state is known. The launching intent carries a
 * preference root key plus a toolbar title and subtitle. The title and subtitle go to a toolbar
 * with an up button. The activity then collects the purchase view model's state. On first
 * creation, the first ready state places a ProfileSettingsFragment that receives the root key and
 * the state's TTS flag.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.viewmodel2.PurchaseViewModel
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import kotlinx.coroutines.launch
import logging.Logger

class ProfileSettings : AppCompatActivity() {

	/**
	 * The application object is cast to CallsAutoresponderApplication to build the creator, so
	 * running under any other application class throws.
	 */
	private val viewModel: PurchaseViewModel by viewModels {
		PurchaseViewModel.newCreator(application as CallsAutoresponderApplication)
	}

	private fun setupToolbar(title: String?, subtitle: String?) {
		findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
			setSupportActionBar(toolbar)
			supportActionBar?.apply {
				// The title is the fixed resource prefix, one space, then the intent's title
				// extra.
				this.title = "${resources.getString(R.string.profile_settings_title)} $title"
				this.subtitle = subtitle
			}
			supportActionBar?.apply {
				setDisplayHomeAsUpEnabled(true)
				setDisplayShowHomeEnabled(true)
				// The icon is read only after up navigation is enabled, so the up arrow is what
				// gets tinted; with no icon nothing happens.
				toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
			}
		}
	}

	companion object {
		private const val TAG = "ProfileSettings"
		/**
		 * This matches the key PreferenceFragmentCompat reads for its root, so one name serves as
		 * both the intent extra and the fragment argument.
		 */
		private const val ARG_ROOT_PREF = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"
		private const val EXTRA_TOOLBAR_TITLE = "toolbar_title"
		private const val EXTRA_TOOLBAR_TITLE2 = "toolbar_title2"
		private const val ARG_PARAM_HAS_TTS = "param_has_tts"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val rootKey = intent.getStringExtra(ARG_ROOT_PREF)
		val toolbarTitle = intent.getStringExtra(EXTRA_TOOLBAR_TITLE)
		val toolbarSubtitle = intent.getStringExtra(EXTRA_TOOLBAR_TITLE2)
		Logger.log(TAG, "onCreate prefKey=$rootKey")
		setContentView(R.layout.profile_settings_container)
		setupToolbar(toolbarTitle, toolbarSubtitle)
		lifecycleScope.launch {
			// Collection starts when the activity reaches CREATED and is cancelled when it is
			// destroyed.
			repeatOnLifecycle(Lifecycle.State.CREATED) {
				viewModel.state.collect { state ->
					Logger.log(TAG, "Collect purchase state $state")
					// Nothing is shown until the purchase state is read (its TTS flag is passed
					// on). On recreation the fragment manager restores the fragment already in the
					// container, so it is only placed on first creation.
					if (state.isReady && savedInstanceState == null) {
						// A replace keeps at most one fragment in the container, even if several
						// ready states arrive.
						supportFragmentManager.beginTransaction()
							.replace(R.id.settings_container, ProfileSettingsFragment().apply {
								arguments = Bundle().apply {
									putString(ARG_ROOT_PREF, rootKey)
									putBoolean(ARG_PARAM_HAS_TTS, state.hasTts())
								}
							}
							)
							.commit()
					}
				}
			}
		}
	}

	/**
	 * Up finishes this activity instead of navigating to a declared parent.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Handle the up button click
		when (item.itemId) {
			android.R.id.home -> {
				finish()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

}
