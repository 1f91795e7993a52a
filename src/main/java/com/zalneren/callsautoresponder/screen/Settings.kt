/*
 * Hosts the settings screen: a toolbar with an up arrow, a settings fragment and, unless ads are
 * removed, a banner ad. onCreate inflates the binding first, because setupToolbar and every later
 * view access read it. Two collectors then watch the purchase state. One runs from creation and
 * adds the fragment once the state is ready. The other runs while the screen is started and shows
 * the banner on each ready emission.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import app.binding.SettingsContainerBinding
import kotlinx.coroutines.launch
import logging.Logger
import app.viewmodel2.AdsViewModel
import app.viewmodel2.PurchaseViewModel

class Settings : AppCompatActivity() {

    /**
     * Assigned in onCreate before setupToolbar runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: SettingsContainerBinding

    /**
     * The factory lambda runs on first access and casts application, so it throws
     * ClassCastException if the application is another type.
     */
    private val adsViewModel: AdsViewModel by viewModels {
        AdsViewModel.FACTORY.createInitializer(application as CallsAutoresponderApplication)
    }

    private val purchaseViewModel: PurchaseViewModel by viewModels {
        PurchaseViewModel.newCreator(application as CallsAutoresponderApplication)
    }

    private fun setupToolbar() {
        binding.toolbar.let { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.let { supportActionBar ->
                supportActionBar.setTitle(com.zalneren.smsautoreplytextmessagefree.R.string.settings_title)
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                supportActionBar.setDisplayShowHomeEnabled(true)
                // The safe call skips the tint when no navigation icon is set.
                toolbar.navigationIcon?.setTint(resources.getColor(com.zalneren.smsautoreplytextmessagefree.R.color.white))
            }
        }
    }

    private fun showBanner() {
        Logger.log(TAG, "showBanner isAdsRemoved=${purchaseViewModel.isAdsRemoved}")
        // Called on every ready emission while started, so the banner is requested again after
        // each return to the foreground.
        if (!purchaseViewModel.isAdsRemoved) {
            adsViewModel.showBanner(this, findViewById<LinearLayout>(com.zalneren.smsautoreplytextmessagefree.R.id.banner))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // Adds the settings fragment once the purchase state is ready
        lifecycleScope.launch {
            // CREATED keeps this collector active from creation until the activity is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                purchaseViewModel.state.collect { purchaseState ->
                    Logger.log(TAG, "Collect purchase state $purchaseState")

                    // On recreation savedInstanceState is non-null, so the fragment manager's
                    // restored fragment is kept instead of being replaced by a new one.
                    if (purchaseState.isReady && savedInstanceState == null) {
                        SettingsFragment().apply {
                            arguments = Bundle().apply {
                                // Passes hasDefault() from the current state to the fragment under
                                // the HAS_DEFAULT key.
                                putBoolean(HAS_DEFAULT, purchaseViewModel.state.value.hasDefault())
                            }
                        }.also { fragment ->
                            supportFragmentManager.beginTransaction().replace(com.zalneren.smsautoreplytextmessagefree.R.id.settings_container, fragment)
                                .commit()
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            // STARTED cancels collection at stop and restarts it at start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                purchaseViewModel.state.collect { purchaseState ->
                    Logger.log("ReportsList", "Collect purchase state $purchaseState")

                    if (purchaseState.isReady) {
                        showBanner()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes this activity and returns to whatever screen lies below it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "Settings"
        /**
         * Public so the fragment can read the argument under the same key.
         */
        const val HAS_DEFAULT = "has_default"
    }
}
